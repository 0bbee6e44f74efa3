/*
 * Holds a declarer's announcement in read-only fields that only the nested factory can set.
 * Callers get a factory, call its setters in any order, then call getAnnouncement(), which takes a
 * snapshot; later setter calls change neither that snapshot nor earlier ones.
 */
package org.obnetra.data;

import org.obnetra.util.CardList;
import org.obnetra.util.GameType;

/**
 * The declarer's announcement: game type, hand, ouvert, schneider, schwarz and the discarded cards.
 */
public class GameAnnouncement {

	private GameType oGameType;
	private boolean oHand;
	private boolean oOuvert;
	private boolean oSchneider;
	private boolean oSchwarz;
	private CardList oDiscardedCards;

	/**
	 * Private, so every instance comes from GameAnnouncementFactory.
	 */
	private GameAnnouncement() {
	}

	public static GameAnnouncementFactory getFactory() {
		return new GameAnnouncementFactory();
	}

	public GameType getGameType() {
		return oGameType;
	}

	public boolean isHand() {
		return oHand;
	}

	public boolean isOuvert() {
		return oOuvert;
	}

	public boolean isSchneider() {
		return oSchneider;
	}

	public boolean isSchwarz() {
		return oSchwarz;
	}

	/** The two discarded cards, or null (hand game). */
	public CardList getDiscardedCards() {
		return oDiscardedCards == null ? null : oDiscardedCards.getImmutableCopy();
	}

	@Override
	public String toString() {
		return oGameType + (oHand ? " hand" : "") + (oOuvert ? " ouvert" : "") + (oSchneider ? " schneider" : "")
				+ (oSchwarz ? " schwarz" : "");
	}

	/**
	 * Builds an announcement.
	 */
	public static class GameAnnouncementFactory {

		private final GameAnnouncement oAnnouncement = new GameAnnouncement();

		public void setGameType(final GameType pGameType) {
			oAnnouncement.oGameType = pGameType;
		}

		/**
		 * Takes a Boolean so that null counts as false, as in the other flag setters, because
		 * Boolean.TRUE.equals(null) is false.
		 */
		public void setHand(final Boolean pHand) {
			oAnnouncement.oHand = Boolean.TRUE.equals(pHand);
		}

		public void setOuvert(final Boolean pOuvert) {
			oAnnouncement.oOuvert = Boolean.TRUE.equals(pOuvert);
		}

		public void setSchneider(final Boolean pSchneider) {
			oAnnouncement.oSchneider = Boolean.TRUE.equals(pSchneider);
		}

		public void setSchwarz(final Boolean pSchwarz) {
			oAnnouncement.oSchwarz = Boolean.TRUE.equals(pSchwarz);
		}

		public void setDiscardedCards(final CardList pCards) {
			// A null list stays null, so getDiscardedCards() then returns null, as for a hand
			// game.
			oAnnouncement.oDiscardedCards = pCards == null ? null : pCards.getImmutableCopy();
		}

		public GameAnnouncement getAnnouncement() {
			// Copies the fields into a fresh instance, so one factory can give several
			// announcements, each fixed when it is made. A later setDiscardedCards() replaces the
			// stored list reference rather than changing that list.
			final GameAnnouncement tCopy = new GameAnnouncement();
			tCopy.oGameType = oAnnouncement.oGameType;
			tCopy.oHand = oAnnouncement.oHand;
			tCopy.oOuvert = oAnnouncement.oOuvert;
			tCopy.oSchneider = oAnnouncement.oSchneider;
			tCopy.oSchwarz = oAnnouncement.oSchwarz;
			tCopy.oDiscardedCards = oAnnouncement.oDiscardedCards;
			return tCopy;
		}
	}
}

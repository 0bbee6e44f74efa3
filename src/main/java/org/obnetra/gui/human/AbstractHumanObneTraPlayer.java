package org.obnetra.gui.human;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.gui.action.ObneTraAction;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;

/**
 * The human player: each decision waits (on the game thread) for the ObneTraActionEvent that
 * answers it. An event that comes before its question is kept until asked; events that no
 * question took are dropped when a later question is answered. The waits end with neutral
 * answers once cancelWaiting() was called (the table ended).
 */
public abstract class AbstractHumanObneTraPlayer extends AbstractObneTraPlayer {

	/**
	 * Events wait here, in arrival order, until a decision takes them. All access is under this
	 * list's lock.
	 */
	private final LinkedList<ObneTraActionEvent> oEvents = new LinkedList<ObneTraActionEvent>();

	private boolean oCancelled;

	/** The announcement of an ANNOUNCE_GAME already received (with the discard or as hand game). */
	private GameAnnouncement oAnnouncement;

	public AbstractHumanObneTraPlayer() {
		super();
	}

	/** Hands an action of the human to the waiting decision (or keeps it until asked). */
	public void actionPerformed(final ObneTraActionEvent pEvent) {
		synchronized (oEvents) {
			oEvents.add(pEvent);
			oEvents.notifyAll();
		}
	}

	/** Ends all waits (now and later) with neutral answers. */
	public final void cancelWaiting() {
		synchronized (oEvents) {
			oCancelled = true;
			oEvents.notifyAll();
		}
	}

	/** Makes the player wait again, with no kept events (a new table starts). */
	public final void resetWaiting() {
		synchronized (oEvents) {
			oCancelled = false;
			oEvents.clear();
			oAnnouncement = null;
		}
	}

	/**
	 * Takes the first event whose action is in pActions. Each pass scans from the head, so a kept
	 * event answers the next matching question.
	 */
	private ObneTraActionEvent waitFor(final ObneTraAction... pActions) {
		final List<ObneTraAction> tActions = Arrays.asList(pActions);
		synchronized (oEvents) {
			while (!oCancelled) {
				final Iterator<ObneTraActionEvent> tIterator = oEvents.iterator();
				int tSkipped = 0;
				while (tIterator.hasNext()) {
					final ObneTraActionEvent tEvent = tIterator.next();
					if (tActions.contains(tEvent.getAction())) {
						tIterator.remove();
						// The skipped events are exactly the ones before the match, so after
						// removing the match they are the first tSkipped entries. Later events
						// stay.
						for (int i = 0; i < tSkipped; i++) {
							oEvents.removeFirst();
						}
						return tEvent;
					}
					tSkipped++;
				}
				try {
					oEvents.wait();
				} catch (final InterruptedException e) {
					// Keeps the interrupt flag and answers neutrally with null.
					Thread.currentThread().interrupt();
					return null;
				}
			}
			return null;
		}
	}

	private static boolean is(final ObneTraActionEvent pEvent, final ObneTraAction pAction) {
		return pEvent != null && pEvent.getAction() == pAction;
	}

	@Override
	public int bidMore(final int pBid) {
		// Passing, cancelling or an interrupt all give -1.
		return is(waitFor(ObneTraAction.MAKE_BID, ObneTraAction.PASS_BID), ObneTraAction.MAKE_BID) ? pBid : -1;
	}

	@Override
	public boolean holdBid(final int pBid) {
		final ObneTraActionEvent tEvent = waitFor(ObneTraAction.HOLD_BID, ObneTraAction.MAKE_BID, ObneTraAction.PASS_BID);
		// MAKE_BID also holds; only PASS_BID or no answer gives false.
		return tEvent != null && tEvent.getAction() != ObneTraAction.PASS_BID;
	}

	@Override
	public boolean pickUpSkat() {
		final ObneTraActionEvent tEvent = waitFor(ObneTraAction.PICK_UP_SKAT, ObneTraAction.ANNOUNCE_GAME);
		// ANNOUNCE_GAME here means a hand game; the announcement is kept for announceGame.
		if (is(tEvent, ObneTraAction.ANNOUNCE_GAME)) {
			oAnnouncement = (GameAnnouncement) tEvent.getPayload();
			return false;
		}
		return tEvent != null;
	}

	@Override
	protected CardList getCardsToDiscard() {
		final ObneTraActionEvent tEvent = waitFor(ObneTraAction.ANNOUNCE_GAME);
		// The announcement is kept so that announceGame does not wait a second time.
		oAnnouncement = tEvent == null ? null : (GameAnnouncement) tEvent.getPayload();
		return oAnnouncement == null ? null : oAnnouncement.getDiscardedCards();
	}

	@Override
	public GameAnnouncement announceGame() {
		GameAnnouncement tAnnouncement = oAnnouncement;
		// Cleared so that a kept announcement is used only once.
		oAnnouncement = null;
		if (tAnnouncement == null) {
			final ObneTraActionEvent tEvent = waitFor(ObneTraAction.ANNOUNCE_GAME);
			tAnnouncement = tEvent == null ? null : (GameAnnouncement) tEvent.getPayload();
		}
		return tAnnouncement;
	}

	@Override
	public Card playCard() {
		final ObneTraActionEvent tEvent = waitFor(ObneTraAction.PLAY_CARD);
		return tEvent == null ? null : (Card) tEvent.getPayload();
	}

	@Override
	public boolean playGrandHand() {
		return is(waitFor(ObneTraAction.PLAY_GRAND_HAND, ObneTraAction.PLAY_SCHIEBERAMSCH), ObneTraAction.PLAY_GRAND_HAND);
	}

	@Override
	public boolean pickUpRamschSkat() {
		return is(waitFor(ObneTraAction.PICK_UP_SKAT, ObneTraAction.SCHIEBEN), ObneTraAction.PICK_UP_SKAT);
	}

	/** The SCHIEBEN event's card list: the two pushed cards. */
	@Override
	public CardList getCardsToPush() {
		final ObneTraActionEvent tEvent = waitFor(ObneTraAction.SCHIEBEN);
		// A payload that is not a CardList counts as no push.
		return tEvent == null || !(tEvent.getPayload() instanceof CardList) ? null
				: ((CardList) tEvent.getPayload()).getImmutableCopy();
	}

	@Override
	public void preparateForNewGame() {
		// Drops an announcement left from the last game.
		oAnnouncement = null;
	}

	@Override
	public void startGame() {
	}

	@Override
	public void finalizeGame() {
	}

	@Override
	public boolean isAIPlayer() {
		return false;
	}
}

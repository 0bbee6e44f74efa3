package org.obnetra.player;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;

/**
 * A player at a table. The engine asks only the decision methods below and reads nothing else;
 * it fills the PlayerKnowledge before each question.
 */
public abstract class AbstractObneTraPlayer {

	/** The seat as the app shows it (set by the app's views only). */
	protected org.obnetra.util.Player oCurrentPosition;

	/** What the player knows of the running game, filled by the engine. */
	protected final PlayerKnowledge oKnowledge = new PlayerKnowledge();

	protected AbstractObneTraPlayer() {
	}

	/**
	 * The engine never reads this position.
	 */
	public void setCurrentPosition(final org.obnetra.util.Player pPosition) {
		oCurrentPosition = pPosition;
	}

	public org.obnetra.util.Player getCurrentPosition() {
		return oCurrentPosition;
	}

	public final PlayerKnowledge getKnowledge() {
		return oKnowledge;
	}

	/** For the engine: the cards the declarer discards after taking the skat. */
	public final CardList askCardsToDiscard() {
		// Public entry to the protected getCardsToDiscard.
		return getCardsToDiscard();
	}

	/** The two cards to discard after the skat was taken. */
	protected abstract CardList getCardsToDiscard();

	public abstract GameAnnouncement announceGame();

	/** Returns the bid (at least pBid) or -1 to pass. */
	public abstract int bidMore(int pBid);

	public abstract void finalizeGame();

	public abstract boolean holdBid(int pBid);

	public abstract boolean isAIPlayer();

	public abstract boolean pickUpSkat();

	public abstract Card playCard();

	public abstract void preparateForNewGame();

	public abstract void startGame();

	/** Ramsch: play a grand hand instead? */
	public boolean playGrandHand() {
		return false;
	}

	/** Schieberamsch: look at the skat (true) or push it on unseen (false, doubles the game)? */
	public boolean pickUpRamschSkat() {
		return false;
	}

	/** Schieberamsch, after looking: the two cards pushed on (null keeps the skat as it was). */
	public CardList getCardsToPush() {
		return null;
	}
}

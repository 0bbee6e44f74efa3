package org.obnetra.player;

import java.util.ArrayList;
import java.util.List;

import org.obnetra.data.Trick;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;
import org.obnetra.util.SkatRules;

/**
 * What a player knows of the running game. The engine fills it; the player only reads it.
 */
public class PlayerKnowledge {

	private Player oPlayerPosition;
	private final CardList oOwnCards = new CardList();
	private final CardList oSkat = new CardList();
	private final CardList oPlayedCards = new CardList();
	private final List<Trick> oCompletedTricks = new ArrayList<Trick>();
	private Player oDeclarer;
	private GameType oGameType;
	private int oHighestBid;
	private Trick oCurrentTrick;
	private boolean oJacksMayBePushed;

	/** Forgets the last game; the seat for the next one is pPosition. */
	public void reset(final Player pPosition) {
		// Position is set again on each reset; all other game data is cleared.
		oPlayerPosition = pPosition;
		oOwnCards.clear();
		oSkat.clear();
		oPlayedCards.clear();
		oCompletedTricks.clear();
		oDeclarer = null;
		oGameType = null;
		oHighestBid = 0;
		oCurrentTrick = null;
	}

	public Player getPlayerPosition() {
		return oPlayerPosition;
	}

	/** The own hand (kept up to date by the engine). */
	public CardList getOwnCards() {
		// The live list, changed in place.
		return oOwnCards;
	}

	/** The skat cards this player has seen (the declarer: the discarded ones). */
	public CardList getSkat() {
		return oSkat;
	}

	/** Every card played so far in this game. */
	public CardList getPlayedCards() {
		return oPlayedCards;
	}

	public List<Trick> getCompletedTricks() {
		return oCompletedTricks;
	}

	public Player getDeclarer() {
		return oDeclarer;
	}

	public void setDeclarer(final Player pDeclarer) {
		oDeclarer = pDeclarer;
	}

	/** The game type once known (RAMSCH in a ramsch game). */
	public GameType getGameType() {
		return oGameType;
	}

	public void setGameType(final GameType pGameType) {
		oGameType = pGameType;
	}

	public int getHighestBid() {
		return oHighestBid;
	}

	public void setHighestBid(final int pBid) {
		oHighestBid = pBid;
	}

	public Trick getCurrentTrick() {
		return oCurrentTrick;
	}

	public void setCurrentTrick(final Trick pTrick) {
		oCurrentTrick = pTrick;
	}

	/** Schieberamsch: may jacks be pushed? */
	public boolean isJacksMayBePushed() {
		return oJacksMayBePushed;
	}

	public void setJacksMayBePushed(final boolean pAllowed) {
		oJacksMayBePushed = pAllowed;
	}

	public boolean isDeclarer() {
		// False while no declarer is known.
		return oDeclarer != null && oDeclarer == oPlayerPosition;
	}

	/** The cards of the own hand that may be played into the current trick. */
	public CardList getAllowedCards() {
		// With no trick, or an empty one, the first card is null, so the player is leading.
		return SkatRules.getAllowedCards(oGameType, oCurrentTrick == null ? null : oCurrentTrick.getFirstCard(), oOwnCards);
	}
}

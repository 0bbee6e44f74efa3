package org.obnetra.gui.action;

/**
 * What the human player does.
 */
public enum ObneTraAction {
	/**
	 * Each action is answered by a decision method of the human player.
	 */
	MAKE_BID, HOLD_BID, PASS_BID, PICK_UP_SKAT, ANNOUNCE_GAME, PLAY_CARD, PLAY_GRAND_HAND, PLAY_SCHIEBERAMSCH, SCHIEBEN;
}

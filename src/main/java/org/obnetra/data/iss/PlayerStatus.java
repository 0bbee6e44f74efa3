/*
 * Holds one table player's name, fixed at construction, and two flags, ready to play and left,
 * which start false and change only through their setters.
 */
package org.obnetra.data.iss;

/**
 * What an ISS table tells about one of its players.
 */
public class PlayerStatus {

	private final String oName;
	private boolean oReadyToPlay;
	private boolean oPlayerLeft;

	public PlayerStatus(final String pName) {
		oName = pName;
	}

	public String getName() {
		return oName;
	}

	public boolean isReadyToPlay() {
		return oReadyToPlay;
	}

	public void setReadyToPlay(final boolean pReady) {
		oReadyToPlay = pReady;
	}

	public boolean isPlayerLeft() {
		return oPlayerLeft;
	}

	public void setPlayerLeft(final boolean pLeft) {
		oPlayerLeft = pLeft;
	}
}

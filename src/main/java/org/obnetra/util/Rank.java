package org.obnetra.util;

/**
 * Card ranks with their card points.
 */
public enum Rank {
	/**
	 * Declaration order is not strength order; SkatRules keeps its own rank orders.
	 */
	SEVEN(0), EIGHT(0), NINE(0), TEN(10), JACK(2), QUEEN(3), KING(4), ACE(11);

	private final int oPoints;

	private Rank(final int pPoints) {
		oPoints = pPoints;
	}

	public int getPoints() {
		return oPoints;
	}
}

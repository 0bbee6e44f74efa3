package org.obnetra.util;

/**
 * Game types; toString() is the constant name (the app looks up string resources by it).
 */
public enum GameType {
	/**
	 * Base values are the suit-game multipliers: 12, 11, 10 and 9 from clubs down to diamonds, and
	 * 24 for grand.
	 */
	CLUBS(Suit.CLUBS, 12), SPADES(Suit.SPADES, 11), HEARTS(Suit.HEARTS, 10), DIAMONDS(Suit.DIAMONDS, 9),
	/**
	 * RAMSCH and PASSED_IN carry 0 and no trump suit; NULL's 23 is its lowest game value.
	 */
	GRAND(null, 24), NULL(null, 23), RAMSCH(null, 0), PASSED_IN(null, 0);

	private final Suit oTrumpSuit;
	private final int oBaseValue;

	private GameType(final Suit pTrumpSuit, final int pBaseValue) {
		oTrumpSuit = pTrumpSuit;
		oBaseValue = pBaseValue;
	}

	/** The trump suit of a suit game, null otherwise. */
	public Suit getTrumpSuit() {
		return oTrumpSuit;
	}

	/** Base value of a suit or grand game (null: the plain null game). */
	public int getBaseValue() {
		return oBaseValue;
	}

	public boolean isSuitGame() {
		return oTrumpSuit != null;
	}

	/** True for games the jacks are trump in: suit, grand and ramsch. */
	public boolean hasJackTrumps() {
		// Ramsch keeps jack trumps without a trump suit, so isTrump treats only the jacks as trump
		// there, as in grand.
		return this != NULL && this != PASSED_IN;
	}
}

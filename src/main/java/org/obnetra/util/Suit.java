package org.obnetra.util;

/**
 * The four suits, highest first.
 */
public enum Suit {
	CLUBS, SPADES, HEARTS, DIAMONDS;
}

/*
 * Maps each of the 32 cards to a suit and rank fixed when the constant is built. Points come from
 * the rank, the lower-case constant name gives the short card code, and getCard finds a card by
 * scanning values().
 */
package org.obnetra.util;

/**
 * The 32 cards, named by their ISS code.
 */
public enum Card {
	/**
	 * The declaration order sets each card's ordinal: the four jacks first, then each suit from
	 * ace down to seven.
	 */
	CJ(Suit.CLUBS, Rank.JACK), SJ(Suit.SPADES, Rank.JACK), HJ(Suit.HEARTS, Rank.JACK), DJ(Suit.DIAMONDS, Rank.JACK),
	CA(Suit.CLUBS, Rank.ACE), CT(Suit.CLUBS, Rank.TEN), CK(Suit.CLUBS, Rank.KING), CQ(Suit.CLUBS, Rank.QUEEN),
	C9(Suit.CLUBS, Rank.NINE), C8(Suit.CLUBS, Rank.EIGHT), C7(Suit.CLUBS, Rank.SEVEN),
	SA(Suit.SPADES, Rank.ACE), ST(Suit.SPADES, Rank.TEN), SK(Suit.SPADES, Rank.KING), SQ(Suit.SPADES, Rank.QUEEN),
	S9(Suit.SPADES, Rank.NINE), S8(Suit.SPADES, Rank.EIGHT), S7(Suit.SPADES, Rank.SEVEN),
	HA(Suit.HEARTS, Rank.ACE), HT(Suit.HEARTS, Rank.TEN), HK(Suit.HEARTS, Rank.KING), HQ(Suit.HEARTS, Rank.QUEEN),
	H9(Suit.HEARTS, Rank.NINE), H8(Suit.HEARTS, Rank.EIGHT), H7(Suit.HEARTS, Rank.SEVEN),
	DA(Suit.DIAMONDS, Rank.ACE), DT(Suit.DIAMONDS, Rank.TEN), DK(Suit.DIAMONDS, Rank.KING), DQ(Suit.DIAMONDS, Rank.QUEEN),
	D9(Suit.DIAMONDS, Rank.NINE), D8(Suit.DIAMONDS, Rank.EIGHT), D7(Suit.DIAMONDS, Rank.SEVEN);

	private final Suit oSuit;
	private final Rank oRank;

	private Card(final Suit pSuit, final Rank pRank) {
		oSuit = pSuit;
		oRank = pRank;
	}

	public Suit getSuit() {
		return oSuit;
	}

	public Rank getRank() {
		return oRank;
	}

	public int getPoints() {
		return oRank.getPoints();
	}

	/** Lower-case code: colour then rank, e.g. "cj", "ht", "d7". */
	public String getPNGString() {
		return name().toLowerCase();
	}

	/**
	 * Every suit and rank pair has a constant, so the null result is reached only when an argument
	 * is null.
	 */
	public static Card getCard(final Suit pSuit, final Rank pRank) {
		for (final Card tCard : values()) {
			if (tCard.oSuit == pSuit && tCard.oRank == pRank) {
				return tCard;
			}
		}
		return null;
	}
}

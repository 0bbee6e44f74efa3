/*
 * Checks the skat rules helpers by worked examples: which cards a hand may play after a lead,
 * which card of a trick wins, how a CardList sorts for each game type, the sequence of bid values
 * and card image names. Each failure message names the game type, the lead and the hand or trick.
 */
package org.obnetra.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SkatRulesTest {

	private static CardList cards(final Card... pCards) {
		return new CardList(Arrays.asList(pCards));
	}

	/**
	 * The expected allowed cards are listed in hand order, as in every case below.
	 */
	private static void assertAllowed(final GameType pType, final Card pFirst, final CardList pHand, final Card... pAllowed) {
		assertEquals(pType + " " + pFirst + " " + pHand, cards(pAllowed), SkatRules.getAllowedCards(pType, pFirst, pHand));
	}

	/**
	 * pIndex is the winning card's position in the trick, 0 being the card led.
	 */
	private static void assertWinner(final GameType pType, final int pIndex, final Card... pTrick) {
		assertEquals(pType + " " + Arrays.toString(pTrick), pIndex, SkatRules.getWinnerIndex(pType, Arrays.asList(pTrick)));
	}

	@Test
	public void suitGame() {
		// jacks belong to trump, not to their suit
		assertAllowed(GameType.HEARTS, Card.S9, cards(Card.HJ, Card.SA, Card.S7, Card.CA), Card.SA, Card.S7);
		// Hearts is led, so the club jack counts as trump and may be played with H7, while SA and
		// D7 may not.
		assertAllowed(GameType.HEARTS, Card.HA, cards(Card.CJ, Card.SA, Card.H7, Card.D7), Card.CJ, Card.H7);
		assertAllowed(GameType.HEARTS, Card.DJ, cards(Card.HK, Card.SA), Card.HK);
		// The hand has no spade, since HJ is trump, so either card may be played; a null lead at
		// 31 allows the same.
		assertAllowed(GameType.HEARTS, Card.S9, cards(Card.HJ, Card.CA), Card.HJ, Card.CA);
		assertAllowed(GameType.HEARTS, null, cards(Card.HJ, Card.CA), Card.HJ, Card.CA);
		assertWinner(GameType.HEARTS, 2, Card.S9, Card.SA, Card.H7);
		assertWinner(GameType.HEARTS, 2, Card.DJ, Card.HA, Card.CJ);
		// CA does not follow spades, so ST beats the led S9.
		assertWinner(GameType.HEARTS, 2, Card.S9, Card.CA, Card.ST);
		assertWinner(GameType.HEARTS, 0, Card.HT, Card.HK, Card.H9);
		assertWinner(GameType.CLUBS, 1, Card.DA, Card.C7, Card.DT);
	}

	@Test
	public void grandAndRamsch() {
		// Grand and ramsch share the same trump, only the jacks.
		for (final GameType tType : new GameType[] { GameType.GRAND, GameType.RAMSCH }) {
			assertAllowed(tType, Card.SJ, cards(Card.SA, Card.DJ), Card.DJ);
			// SJ is not a spade here, so only S7 follows the led SA.
			assertAllowed(tType, Card.SA, cards(Card.SJ, Card.S7, Card.C7), Card.S7);
			assertAllowed(tType, Card.HA, cards(Card.HJ, Card.DA), Card.HJ, Card.DA);
			assertWinner(tType, 1, Card.SA, Card.SJ, Card.ST);
			assertWinner(tType, 1, Card.HA, Card.DJ, Card.HT);
			assertWinner(tType, 0, Card.CA, Card.CT, Card.C7);
			assertWinner(tType, 2, Card.HJ, Card.DJ, Card.CJ);
		}
	}

	@Test
	public void nullGame() {
		// In null, jacks are plain suit cards, so a led CJ must be followed with C7.
		assertAllowed(GameType.NULL, Card.CJ, cards(Card.C7, Card.DJ), Card.C7);
		assertAllowed(GameType.NULL, Card.CJ, cards(Card.DJ, Card.HA), Card.DJ, Card.HA);
		// In null, the jack ranks above the ten.
		assertWinner(GameType.NULL, 1, Card.CT, Card.CJ, Card.C9);
		assertWinner(GameType.NULL, 1, Card.D7, Card.D8, Card.CA);
		assertWinner(GameType.NULL, 0, Card.DK, Card.DT, Card.SA);
	}

	@Test
	public void sortingAndBidValues() {
		final CardList tHand = cards(Card.S7, Card.HA, Card.CJ, Card.D7, Card.HT, Card.DJ, Card.CA);
		tHand.sort(GameType.HEARTS);
		// In hearts, the jacks come first, then the trump suit, then the other suits.
		assertEquals(cards(Card.CJ, Card.DJ, Card.HA, Card.HT, Card.CA, Card.S7, Card.D7), tHand);
		tHand.sort(GameType.GRAND);
		assertEquals(cards(Card.CJ, Card.DJ, Card.CA, Card.S7, Card.HA, Card.HT, Card.D7), tHand);
		final CardList tNull = cards(Card.CT, Card.CJ, Card.CA, Card.CK);
		tNull.sort(GameType.NULL);
		assertEquals(cards(Card.CA, Card.CK, Card.CJ, Card.CT), tNull);
		final CardList tDefault = cards(Card.SA, Card.CA, Card.HJ, Card.C7);
		// A null game type sorts like a grand.
		tDefault.sort((GameType) null);
		assertEquals(cards(Card.HJ, Card.CA, Card.C7, Card.SA), tDefault);

		final int[] tExpected = { 18, 20, 22, 23, 24, 27, 30, 33, 35, 36, 40, 44, 45, 46, 48, 50, 54, 55, 59, 60 };
		int tBid = 0;
		for (final int tValue : tExpected) {
			tBid = SkatRules.nextBidValue(tBid);
			assertEquals(tValue, tBid);
		}
		assertEquals(176, SkatRules.nextBidValue(170));
		assertEquals(240, SkatRules.nextBidValue(216));
		// 264 is the highest bid, so there is no next one.
		assertEquals(-1, SkatRules.nextBidValue(264));
		assertEquals("cj", Card.CJ.getPNGString());
		assertEquals("d7", Card.valueOf("D7").getPNGString());
	}
}

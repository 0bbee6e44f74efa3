package org.obnetra.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.obnetra.data.SkatTableOptions.RamschSkatOwner;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;

/**
 * Scoring of hands the test deals itself. The tricks are the 30 cards outside the skat in
 * Card order, three per trick; with skat D8 D7 their points are 6 23 7 11 17 0 25 3 21 7.
 */
public class GameResultTest {

	private static final Player F = Player.FOREHAND;

	private static CardList cards(final Card... pCards) {
		return new CardList(Arrays.asList(pCards));
	}

	/** A game whose tricks go to the seats named in pWinners (F, M, R; D = declarer forehand). */
	private static SkatGameData game(final GameType pType, final CardList pSkat, final String pWinners) {
		final SkatGameData tData = new SkatGameData();
		tData.setGameType(pType);
		tData.setDealtSkat(pSkat);
		final List<Card> tRest = new ArrayList<Card>(Arrays.asList(Card.values()));
		tRest.removeAll(pSkat);
		for (int i = 0; i < 10; i++) {
			// Trick i takes the next three cards: 0-2, 3-5 and so on.
			final Trick tTrick = new Trick(i + 1, F);
			tTrick.addCard(tRest.get(3 * i));
			tTrick.addCard(tRest.get(3 * i + 1));
			tTrick.addCard(tRest.get(3 * i + 2));
			// D has index 3, and 3 % 3 = 0 maps it to forehand like F.
			tTrick.setTrickWinner(Player.values()["FMRD".indexOf(pWinners.charAt(i)) % 3]);
			tData.addTrick(tTrick);
		}
		return tData;
	}

	/** Declarer forehand with pHand (+ skat D8 D7); the tricks pWinners: D declarer, O opponent. */
	private static GameSummary declarerGame(final GameType pType, final CardList pHand, final boolean pPickedUp,
			final int pBid, final String pWinners, final boolean pOuvert, final boolean pSchneider, final boolean pSchwarz) {
		// Every opponent trick goes to middlehand.
		final SkatGameData tData = game(pType, cards(Card.D8, Card.D7), pWinners.replace('O', 'M'));
		tData.setDealtCards(F, pHand);
		tData.setDeclarer(F);
		tData.setBidValue(pBid);
		tData.setSkatPickedUp(pPickedUp);
		final GameAnnouncement.GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();
		tFactory.setGameType(pType);
		tFactory.setHand(!pPickedUp);
		tFactory.setOuvert(pOuvert);
		tFactory.setSchneider(pSchneider);
		tFactory.setSchwarz(pSchwarz);
		tData.setAnnouncement(tFactory.getAnnouncement());
		return tData.calcResult();
	}

	private static final CardList CLUBS_WITH_2 = cards(Card.CJ, Card.SJ, Card.CA, Card.CT, Card.CK, Card.CQ, Card.C9,
			Card.C8, Card.SA, Card.ST);
	private static final CardList WITHOUT_2 = cards(Card.HJ, Card.SA, Card.ST, Card.SK, Card.SQ, Card.S9, Card.S8,
			Card.CA, Card.HA, Card.DA);
	private static final CardList FOUR_JACKS = cards(Card.CJ, Card.SJ, Card.HJ, Card.DJ, Card.CA, Card.CT, Card.SA,
			Card.ST, Card.HA, Card.DA);
	private static final CardList WITH_1 = cards(Card.CJ, Card.HJ, Card.HA, Card.HT, Card.HK, Card.HQ, Card.SA,
			Card.ST, Card.CA, Card.DA);

	private static void assertResult(final GameSummary pSummary, final int pValue, final boolean pWon,
			final int pMultiplier, final boolean pWithJacks) {
		assertEquals(pSummary.toString(), pValue, pSummary.getGameValue());
		assertEquals(pWon, pSummary.isGameWon());
		assertEquals(pMultiplier, pSummary.getGameMultiplier());
		assertEquals(pWithJacks, pSummary.isGamePlayedWithJacks());
	}

	@Test
	public void suitAndGrandValues() {
		// clubs with 2, 64 points: 12 * 3
		GameSummary tSummary = declarerGame(GameType.CLUBS, CLUBS_WITH_2, true, 18, "DDDDDOOOOO", false, false, false);
		assertResult(tSummary, 36, true, 3, true);
		// Declarer's tricks 1 to 5: 6 + 23 + 7 + 11 + 17 = 64, the skat D8 D7 adding none.
		assertEquals(64, tSummary.getFinalDeclarerPoints());
		// The other five: 0 + 25 + 3 + 21 + 7 = 56.
		assertEquals(56, tSummary.getPlayerPoints(Player.MIDDLEHAND));
		assertFalse(tSummary.isSchneider() || tSummary.isHand());
		// spades without 2, 47 points: lost, 11 * 3 double negative
		assertResult(declarerGame(GameType.SPADES, WITHOUT_2, true, 18, "DDDDOOOOOO", false, false, false), -66, false, 3, false);
		// grand hand with 4, schneider (92 points): 24 * (5 + hand + schneider)
		tSummary = declarerGame(GameType.GRAND, FOUR_JACKS, false, 18, "DDDDDDDDOO", false, false, false);
		// Eight tricks give 64 + 0 + 25 + 3 = 92 points, over 90, hence schneider.
		assertResult(tSummary, 168, true, 5, true);
		assertTrue(tSummary.isSchneider() && tSummary.isHand() && !tSummary.isSchwarz());
		// + schwarz
		assertResult(declarerGame(GameType.GRAND, FOUR_JACKS, false, 18, "DDDDDDDDDD", false, false, false), 192, true, 5, true);
		// ouvert: hand, schneider, announced, schwarz, announced, ouvert
		tSummary = declarerGame(GameType.GRAND, FOUR_JACKS, false, 18, "DDDDDDDDDD", true, false, false);
		// Four jacks give 5, plus the six extras 11, and 24 * 11 = 264.
		assertResult(tSummary, 264, true, 5, true);
		assertTrue(tSummary.isOuvert() && tSummary.isSchwarz());
		// ouvert with one trick lost: lost at the full ouvert value
		assertResult(declarerGame(GameType.GRAND, FOUR_JACKS, false, 18, "DDDDDDDDDO", true, false, false), -528, false, 5, true);
		// hearts hand with 1, schneider announced but 89 points: lost, 10 * (2 + hand + schneider + announced)
		assertResult(declarerGame(GameType.HEARTS, WITH_1, false, 18, "DDDDDDDOOO", false, true, false), -100, false, 2, true);
		// declarer schneidered (7 points): clubs with 1 lost, 12 * (2 + schneider)
		assertResult(declarerGame(GameType.CLUBS, WITH_1, true, 18, "OOOOOOOOOD", false, false, false), -72, false, 2, true);
	}

	@Test
	public void overbidAndNull() {
		// diamonds with 1 is worth 18; bid 20: lost with 27 (lowest multiple of 9 not below 20)
		final GameSummary tSummary = declarerGame(GameType.DIAMONDS, WITH_1, true, 20, "DDDDDOOOOO", false, false, false);
		// 9 * 3 = 27, and the loss counts double as every lost game does here.
		assertResult(tSummary, -54, false, 2, true);
		assertTrue(tSummary.isOverbid());
		assertEquals(20, tSummary.getBidValue());
		// Null with the skat picked up is worth 23.
		assertResult(declarerGame(GameType.NULL, WITHOUT_2, true, 18, "OOOOOOOOOO", false, false, false), 23, true, 1, false);
		// One declarer trick loses the null game, and the 23 counts double.
		assertResult(declarerGame(GameType.NULL, WITHOUT_2, true, 18, "OOOOOOOOOD", false, false, false), -46, false, 1, false);
		// Null hand is worth 35.
		assertResult(declarerGame(GameType.NULL, WITHOUT_2, false, 18, "OOOOOOOOOO", false, false, false), 35, true, 1, false);
		// Null ouvert is worth 46.
		assertResult(declarerGame(GameType.NULL, WITHOUT_2, true, 18, "OOOOOOOOOO", true, false, false), 46, true, 1, false);
		// Null ouvert hand is worth 59.
		assertResult(declarerGame(GameType.NULL, WITHOUT_2, false, 18, "OOOOOOOOOO", true, false, false), 59, true, 1, false);
		// null hand overbid (bid 36): lost with the lowest multiple of 35 not below it
		assertResult(declarerGame(GameType.NULL, WITHOUT_2, false, 36, "OOOOOOOOOO", false, false, false), -140, false, 1, false);
	}

	/** Ramsch with skat DA DT (21): trick points F 54, M 21, R 24, the last trick to M. */
	private static GameSummary ramsch(final RamschSkatOwner pOwner, final int pPushes) {
		// Forehand takes tricks 1, 2 and 7; middlehand 3, 4, 8 and 10; rearhand 5, 6 and 9.
		final SkatGameData tData = game(GameType.RAMSCH, cards(Card.DA, Card.DT), "FFMMRRFMRM");
		tData.setRamschSkatOwner(pOwner);
		for (int i = 0; i < pPushes; i++) {
			tData.addPush();
		}
		return tData.calcResult();
	}

	@Test
	public void ramschResults() {
		GameSummary tSummary = ramsch(RamschSkatOwner.LAST_TRICK, 0);
		assertEquals(Player.FOREHAND, tSummary.getDeclarer());
		// The skat goes to middlehand with the last trick: 21 + 21 = 42, so forehand's 54 is the
		// most and loses.
		assertEquals(-54, tSummary.getGameValue());
		assertEquals(42, tSummary.getPlayerPoints(Player.MIDDLEHAND));
		assertFalse(tSummary.isGameWon());
		tSummary = ramsch(RamschSkatOwner.LOSER, 0);
		assertEquals(-75, tSummary.getGameValue());
		// The skat goes to the loser: 54 + 21 = 75.
		assertEquals(75, tSummary.getPlayerPoints(Player.FOREHAND));
		assertEquals(21, tSummary.getPlayerPoints(Player.MIDDLEHAND));
		// schieberamsch: each push doubles
		assertEquals(-300, ramsch(RamschSkatOwner.LOSER, 2).getGameValue());
		// the skat to the last trick makes rearhand (30 + 21) the loser instead of middlehand (46)
		final SkatGameData tData = game(GameType.RAMSCH, cards(Card.DA, Card.DT), "RFMMRRMMRR");
		assertEquals(Player.REARHAND, tData.calcResult().getDeclarer());
		// Rearhand's 30 trick points plus the 21 of the skat.
		assertEquals(-51, tData.calcResult().getGameValue());
		tData.setRamschSkatOwner(RamschSkatOwner.LOSER);
		assertEquals(Player.MIDDLEHAND, tData.calcResult().getDeclarer());
		// Middlehand's 46 plus the skat's 21.
		assertEquals(-67, tData.calcResult().getGameValue());
	}
}

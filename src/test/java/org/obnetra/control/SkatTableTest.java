/*
 * Plays whole series at a SkatTable whose view is a ViewRecorder, then checks what the view was
 * told. The checks cover the calls that open and close each game, the order of declarer, skat
 * pickup, announcement and trick play, the human seat moving through the games, and card points
 * adding up to 120 in every game not passed in. setOptions must run before play, because play and
 * the table read the rules from the ObneTraOptions instance, and those settings stay in place for
 * the tests that run after. The tests cover a computer series under ISPA, everybody passing under
 * ISPA, and everybody passing under PUB with and without schieberamsch.
 */
package org.obnetra.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.ObneTraOptions;
import org.obnetra.data.SkatTableOptions.RamschSkatOwner;
import org.obnetra.data.SkatTableOptions.RuleSet;
import org.obnetra.data.Trick;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.player.PlayerType;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;

public class SkatTableTest {

	/** Passes, plays its first legal card; in schieberamsch looks (and pushes its two highest cards) or pushes unseen. */
	static class Passer extends AbstractObneTraPlayer {
		private final boolean oLook;

		Passer(final boolean pLook) {
			oLook = pLook;
		}

		@Override
		protected CardList getCardsToDiscard() {
			return null;
		}

		@Override
		public GameAnnouncement announceGame() {
			return null;
		}

		@Override
		public int bidMore(final int pBid) {
			return -1;
		}

		@Override
		public boolean holdBid(final int pBid) {
			return false;
		}

		@Override
		public boolean pickUpSkat() {
			return false;
		}

		@Override
		public Card playCard() {
			// Takes the first card the rules allow, so its play depends only on its hand and the
			// trick so far.
			return oKnowledge.getAllowedCards().get(0);
		}

		@Override
		public boolean pickUpRamschSkat() {
			return oLook;
		}

		@Override
		public CardList getCardsToPush() {
			// Sorts a new CardList built from the own cards rather than the list oKnowledge
			// returns; the first two cards in grand order are pushed, which needs at least two
			// cards in hand.
			final CardList tCards = new CardList(oKnowledge.getOwnCards());
			tCards.sort(GameType.GRAND);
			return new CardList(tCards.subList(0, 2));
		}

		@Override
		public boolean isAIPlayer() {
			return true;
		}

		@Override
		public void preparateForNewGame() {
		}

		@Override
		public void startGame() {
		}

		@Override
		public void finalizeGame() {
		}
	}

	/**
	 * Writes one test's rules into the options. Ramsch is always on, it is played when nobody
	 * bids, and the schieberamsch skat may never receive jacks. The rule set, schieberamsch, skat
	 * owner and grand hand in ramsch come from the arguments.
	 */
	static void setOptions(final RuleSet pRules, final boolean pSchieberamsch, final RamschSkatOwner pOwner,
			final boolean pGrandHand) {
		final ObneTraOptions tOptions = ObneTraOptions.instance();
		tOptions.setRules(pRules);
		tOptions.setPlayRamsch(true);
		tOptions.setRamschEventNoBid(true);
		tOptions.setSchieberRamsch(pSchieberamsch);
		tOptions.setSchieberRamschJacksInSkat(false);
		tOptions.setRamschSkatOwner(pOwner);
		tOptions.setRamschGrandHandPossible(pGrandHand);
	}

	/**
	 * Runs pGames games at a new table with the recorder's view and the given players, checks
	 * every game's callbacks and points, and returns the recorder for further checks.
	 */
	static ViewRecorder play(final ViewRecorder pRecorder, final List<AbstractObneTraPlayer> pPlayers, final int pGames,
			final long pSeed) {
		// Set before the table starts so the recorder judges pushed jacks by the option in force.
		pRecorder.oJacksMayBePushed = ObneTraOptions.instance().isSchieberRamschJacksInSkat();
		pRecorder.oTable = ObneTraMaster.instance().createSkatTable("T", pRecorder.view(), pPlayers, pGames);
		// A fixed seed makes the deals, and so the recorded games, repeatable for a given player
		// list.
		pRecorder.oTable.setRandom(new Random(pSeed));
		// The asserts below read the recordings at once, so run is expected to return only when
		// the series is over.
		pRecorder.oTable.run();
		assertEquals(pGames, pRecorder.oSummaries.size());
		assertEquals("onSetSeriesState:SERIES_FINISHED", pRecorder.oCalls.get(pRecorder.oCalls.size() - 1));
		// seats rotate: the forehand of a game deals the next one
		for (int i = 0; i < pGames; i++) {
			// Worked: games 0, 1, 2 and 3 give indexes (3-0)%3=0, (3-1)%3=2, (3-2)%3=1 and
			// (3-3)%3=0, so the human's seat steps backwards through Player.values() and repeats
			// every three games.
			assertEquals(Player.values()[(3 - i % 3) % 3], pRecorder.oHumanSeats.get(i));
		}
		for (final List<String> tGame : pRecorder.games()) {
			// Every game opens with its start, the seat positions, dealing, one onAddCards per
			// seat, then bidding.
			assertEquals(Arrays.asList("onSetGameState:GAME_START", "onSetPositions", "onSetGameState:DEALING", "onAddCards",
					"onAddCards", "onAddCards", "onSetGameState:BIDDING"), tGame.subList(0, 7));
			// The result is always the last call before GAME_OVER.
			assertEquals(Arrays.asList("onAddGameResult", "onSetGameState:GAME_OVER"), tGame.subList(tGame.size() - 2, tGame.size()));
			if (tGame.contains("onSetGameState:PICKING_UP_SKAT")) {
				// Only games where the skat is picked up are checked for the order declarer,
				// pickup, announcement, trick play.
				assertTrue(tGame.indexOf("onSetDeclarer") < tGame.indexOf("onSetGameState:PICKING_UP_SKAT"));
				assertTrue(tGame.indexOf("onSetGameState:PICKING_UP_SKAT") < tGame.indexOf("onSetGameAnnouncement"));
				assertTrue(tGame.indexOf("onSetGameAnnouncement") < tGame.indexOf("onSetGameState:TRICK_PLAYING"));
			}
			if (tGame.contains("onSetGameState:TRICK_PLAYING")) {
				// A played game has ten tricks of three cards each.
				assertEquals(10, tGame.stream().filter("onSetPlayedTrick"::equals).count());
				assertEquals(30, tGame.stream().filter("onPlayTrickCard"::equals).count());
			}
		}
		for (final GameSummary tSummary : pRecorder.oSummaries) {
			int tPoints = 0;
			for (final Player tSeat : Player.values()) {
				tPoints += tSummary.getPlayerPoints(tSeat);
			}
			// All 120 card points, tricks and skat together, go to the seats; a passed-in game
			// gives none.
			assertEquals(tSummary.getGameType() == GameType.PASSED_IN ? 0 : 120, tPoints);
		}
		return pRecorder;
	}

	@Test(timeout = 20000)
	public void seriesOfComputerPlayers() {
		// Ramsch is switched on here, yet the asserts below expect no ramsch game under ISPA.
		setOptions(RuleSet.ISPA, false, RamschSkatOwner.LAST_TRICK, false);
		final ViewRecorder tRecorder = play(new ViewRecorder(),
				Arrays.asList(ObneTraMaster.createComputerPlayer(PlayerType.ALGORITHMIC),
						ObneTraMaster.createComputerPlayer(PlayerType.RANDOM),
						ObneTraMaster.createComputerPlayer(PlayerType.ALGORITHMIC)), 12, 7);
		// At least one of the twelve games with seed 7 must have had a declarer who played it.
		assertTrue(tRecorder.oSummaries.stream().anyMatch(s -> s.getDeclarer() != null && s.getGameType() != GameType.PASSED_IN));
		for (final GameSummary tSummary : tRecorder.oSummaries) {
			assertTrue(tSummary.getGameType() != GameType.RAMSCH);
		}
	}

	@Test(timeout = 10000)
	public void allPassedIspaIsPassedIn() {
		// Even with schieberamsch enabled, ISPA turns an all-pass into a passed-in game with no
		// trick play.
		setOptions(RuleSet.ISPA, true, RamschSkatOwner.LOSER, false);
		final ViewRecorder tRecorder = play(new ViewRecorder(), Arrays.<AbstractObneTraPlayer> asList(new Passer(false),
				new Passer(false), new Passer(true)), 3, 1);
		for (final GameSummary tSummary : tRecorder.oSummaries) {
			assertEquals(GameType.PASSED_IN, tSummary.getGameType());
			assertEquals(0, tSummary.getGameValue());
			assertNull(tSummary.getDeclarer());
			assertTrue(tSummary.getTricks().isEmpty());
		}
		assertFalse(tRecorder.oCalls.contains("onSetGameState:TRICK_PLAYING"));
	}

	/** The loser has the most points and loses them times 2 per push; the skat went to pOwner's seat. */
	private static void assertRamsch(final ViewRecorder pRecorder, final int pFactor, final boolean pSkatToLoser) {
		for (final GameSummary tSummary : pRecorder.oSummaries) {
			assertEquals(GameType.RAMSCH, tSummary.getGameType());
			// In ramsch the summary reports the loser as its declarer.
			final Player tLoser = tSummary.getDeclarer();
			int tTrickPoints = 0;
			for (final Player tSeat : Player.values()) {
				// No seat may have more points than the loser.
				assertTrue(tSummary.getPlayerPoints(tSeat) <= tSummary.getPlayerPoints(tLoser));
			}
			for (final Trick tTrick : tSummary.getTricks()) {
				tTrickPoints += tTrick.getPoints();
			}
			// The skat belongs to the loser, or else to the winner of the tenth trick, index 9.
			final Player tOwner = pSkatToLoser ? tLoser : tSummary.getTricks().get(9).getTrickWinner();
			int tOwnerTricks = 0;
			for (final Trick tTrick : tSummary.getTricks()) {
				tOwnerTricks += tTrick.getTrickWinner() == tOwner ? tTrick.getPoints() : 0;
			}
			// The skat is worth 120 minus all trick points, and the owner's points must exceed its
			// own trick points by exactly that.
			assertEquals(120 - tTrickPoints, tSummary.getPlayerPoints(tOwner) - tOwnerTricks);
			// Example: a loser with 40 points and factor 4 gives a game value of -160.
			assertEquals(-tSummary.getPlayerPoints(tLoser) * pFactor, tSummary.getGameValue());
		}
	}

	@Test(timeout = 10000)
	public void allPassedPubIsRamsch() {
		// Plain ramsch: factor 1 and the skat to the last trick's winner, with no schieberamsch
		// state ever set.
		setOptions(RuleSet.PUB, false, RamschSkatOwner.LAST_TRICK, false);
		ViewRecorder tRecorder = play(new ViewRecorder(), Arrays.<AbstractObneTraPlayer> asList(new Passer(false),
				new Passer(false), new Passer(false)), 3, 2);
		assertRamsch(tRecorder, 1, false);
		assertFalse(tRecorder.oCalls.contains("onSetGameState:SCHIEBERAMSCH"));

		// schieberamsch: two push unseen (x4), one looks and may not push jacks
		setOptions(RuleSet.PUB, true, RamschSkatOwner.LOSER, false);
		tRecorder = play(new ViewRecorder(), Arrays.<AbstractObneTraPlayer> asList(new Passer(false), new Passer(false),
				new Passer(true)), 3, 3);
		// Two pushes in each of the three games.
		assertEquals(6, tRecorder.oGeschoben);
		assertEquals(3, tRecorder.oCalls.stream().filter("onSetDiscardedSkat"::equals).count());
		assertRamsch(tRecorder, 4, true);
	}
}

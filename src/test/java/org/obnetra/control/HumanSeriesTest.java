/*
 * Runs whole series in the engine with a human seat that answers the way the app does. The human's
 * bid hooks and the table-view callbacks post ObneTraActionEvents to ObneTraMaster from one
 * separate executor thread. HumanUi reads the table state that ViewRecorder keeps (state,
 * declarer, active seat, hands, trick) and answers skat pick-ups, hand games, ramsch choices and
 * card plays from it. Counters show that each of these paths was taken at least once. A second
 * test checks that a paused table makes no view calls until resumed, and that endSeries ends the
 * game thread without finishing the series.
 */
package org.obnetra.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.obnetra.ai.rnd.RandomPlayer;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.data.SkatTableOptions.RamschSkatOwner;
import org.obnetra.data.SkatTableOptions.RuleSet;
import org.obnetra.gui.action.ObneTraAction;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.gui.human.AbstractHumanObneTraPlayer;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.player.PlayerType;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Rank;
import org.obnetra.util.SkatRules;

/**
 * A series with a human player answered by action events as the app's listeners send them:
 * from a UI thread, through ObneTraMaster, after the callback or hook that asks.
 */
public class HumanSeriesTest {

	/**
	 * A single thread, so actions reach the engine in the order they were sent, as from one UI
	 * thread.
	 */
	private final ExecutorService oUiThread = Executors.newSingleThreadExecutor();
	/**
	 * Fixed seed, so the same sequence of calls gives the same choices.
	 */
	private final Random oRandom = new Random(11);
	private int oPickUps, oHandGames, oRamschLooks, oRamschPushes;

	/**
	 * Returns at once; the event is delivered later, on the executor thread.
	 */
	private void send(final ObneTraAction pAction, final Object pPayload) {
		oUiThread.execute(() -> ObneTraMaster.instance().triggerHuman(new ObneTraActionEvent(pAction, pPayload)));
	}

	/** The human as the app builds it: each bid question first shows the bidding dialog. */
	private class TestHuman extends AbstractHumanObneTraPlayer {
		private boolean wants(final int pBid) {
			// Bids only up to 24 and only with at least two jacks: with two jacks, 18 is bid and
			// 27 is passed.
			return pBid <= 24 && oKnowledge.getOwnCards().stream().filter(c -> c.getRank() == Rank.JACK).count() >= 2;
		}

		@Override
		public int bidMore(final int pBid) {
			// Queues the answer, then leaves the bid to the base human player, as the app's dialog
			// would.
			send(wants(pBid) ? ObneTraAction.MAKE_BID : ObneTraAction.PASS_BID, null);
			return super.bidMore(pBid);
		}

		@Override
		public boolean holdBid(final int pBid) {
			send(wants(pBid) ? ObneTraAction.HOLD_BID : ObneTraAction.PASS_BID, null);
			return super.holdBid(pBid);
		}
	}

	/** The table activity's callbacks with the user's answers. */
	private class HumanUi extends ViewRecorder {
		private boolean oTriedIllegal;

		@Override
		void answer(final String pName, final Object[] a) {
			final boolean tHumanDeclarer = oDeclarer == oHumanSeat;
			final CardList tHand = oHands.get(oHumanSeat);
			if (pName.equals("onSetGameState")) {
				if (oState == GameState.GAME_START) {
					oTriedIllegal = false;
				} else if (oState == GameState.PICKING_UP_SKAT && tHumanDeclarer) {
					// Alternates on the number of finished games: an even count picks up the skat,
					// an odd count announces a grand hand.
					if (oSummaries.size() % 2 == 0) {
						oPickUps++;
						send(ObneTraAction.PICK_UP_SKAT, null);
					} else {
						oHandGames++;
						final GameAnnouncement.GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();
						tFactory.setGameType(GameType.GRAND);
						tFactory.setHand(Boolean.TRUE);
						send(ObneTraAction.ANNOUNCE_GAME, tFactory.getAnnouncement());
					}
				} else if (oState == GameState.RAMSCH_GRAND_HAND_ANNOUNCING) {
					// Whenever the grand-hand offer comes in ramsch, the human chooses
					// schieberamsch.
					send(ObneTraAction.PLAY_SCHIEBERAMSCH, null);
				} else if (oState == GameState.SCHIEBERAMSCH) {
					// Chooses at random between looking at the skat and pushing it on unseen.
					send(oRandom.nextBoolean() ? ObneTraAction.PICK_UP_SKAT : ObneTraAction.SCHIEBEN, null);
				}
			} else if (pName.equals("onSetSkat") && (tHumanDeclarer || (oState == GameState.SCHIEBERAMSCH && oActive == oHumanSeat))) {
				tHand.addAll((CardList) a[1]);
				final CardList tCards = new CardList();
				for (final Card tCard : tHand) {
					// Takes the first two non-jacks; 12 cards hold at most 4 jacks, so two are
					// always found.
					if (tCard.getRank() != Rank.JACK && tCards.size() < 2) {
						tCards.add(tCard);
					}
				}
				tHand.removeAll(tCards);
				if (tHumanDeclarer) {
					final GameAnnouncement.GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();
					tFactory.setDiscardedCards(tCards);
					tFactory.setGameType(GameType.CLUBS);
					send(ObneTraAction.ANNOUNCE_GAME, tFactory.getAnnouncement());
				} else {
					oRamschLooks++;
					send(ObneTraAction.SCHIEBEN, tCards);
				}
			} else if (pName.equals("onSetGeschoben") && a[1] == oHumanSeat) {
				oRamschPushes++;
			} else if ((pName.equals("onSetActivePlayer") && oState == GameState.TRICK_PLAYING && oActive == oHumanSeat)
					|| pName.equals("onShowCardNotAllowedMessage")) {
				// Works out the allowed cards, with no led card when the trick is empty. Once per
				// game (reset at GAME_START) an illegal card is tried first; the engine's
				// not-allowed message comes back here and a random allowed card is played.
				final CardList tAllowed = SkatRules.getAllowedCards(oType, oTrick.isEmpty() ? null : oTrick.get(0), tHand);
				final CardList tIllegal = new CardList(tHand);
				tIllegal.removeAll(tAllowed);
				if (!oTriedIllegal && !tIllegal.isEmpty()) {
					oTriedIllegal = true;
					send(ObneTraAction.PLAY_CARD, tIllegal.get(0));
				} else {
					send(ObneTraAction.PLAY_CARD, tAllowed.get(oRandom.nextInt(tAllowed.size())));
				}
			}
		}
	}

	@Test(timeout = 20000)
	public void seriesWithHuman() {
		// PUB rules with ramsch options, and the loser takes the ramsch skat.
		SkatTableTest.setOptions(RuleSet.PUB, true, RamschSkatOwner.LOSER, true);
		final HumanUi tUi = new HumanUi();
		SkatTableTest.play(tUi, Arrays.asList(ObneTraMaster.createComputerPlayer(PlayerType.ALGORITHMIC),
				new RandomPlayer(new Random(3)), new TestHuman()), 15, 4);
		// shutdownNow drops any actions still queued once the series is over.
		oUiThread.shutdownNow();
		assertTrue("illegal card refused", tUi.oNotAllowed > 0);
		assertTrue("pick up " + oPickUps + ", hand " + oHandGames + ", ramsch look " + oRamschLooks + ", push "
				+ oRamschPushes, oPickUps > 0 && oHandGames > 0 && oRamschLooks > 0 && oRamschPushes > 0);
	}

	@Test(timeout = 5000)
	public void pauseAndEndReleaseTheEngine() throws InterruptedException {
		final ViewRecorder tRecorder = new ViewRecorder();
		tRecorder.oTable = ObneTraMaster.instance().createSkatTable("E", tRecorder.view(), Arrays.<AbstractObneTraPlayer> asList(
				new SkatTableTest.Passer(false), new SkatTableTest.Passer(false), new AbstractHumanObneTraPlayer() {
				}), 3);
		// Paused before its thread starts, so 100 ms later no view call may have been recorded.
		tRecorder.oTable.pauseGame();
		final Thread tGame = new Thread(tRecorder.oTable::run);
		tGame.start();
		Thread.sleep(100);
		assertTrue(tRecorder.oCalls.isEmpty());
		tRecorder.oTable.resumeGame();
		// Polls until the game thread has reported BIDDING and sits in WAITING, or has died.
		while (tGame.isAlive()
				&& (tGame.getState() != Thread.State.WAITING || !tRecorder.oCalls.contains("onSetGameState:BIDDING"))) {
			Thread.sleep(10);
		}
		// endSeries must release the waiting thread within 2 seconds, and no SERIES_FINISHED may
		// be reported.
		tRecorder.oTable.endSeries();
		tGame.join(2000);
		assertFalse(tGame.isAlive());
		assertFalse(tRecorder.oCalls.contains("onSetSeriesState:SERIES_FINISHED"));
	}
}

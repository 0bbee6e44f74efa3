package org.obnetra.control;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.obnetra.data.GameSummary;
import org.obnetra.data.ObneTraOptions;
import org.obnetra.data.SkatSeriesData;
import org.obnetra.data.SkatSeriesData.SeriesState;
import org.obnetra.data.SkatTableOptions;
import org.obnetra.gui.ObneTraView;
import org.obnetra.gui.human.AbstractHumanObneTraPlayer;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.util.Player;

/**
 * A table of three players playing a series of games. run() plays the series on the calling
 * thread; the seats rotate each game, the first player (com1) sitting left of the third (the
 * human's seat), the second (com2) right of it.
 */
public class SkatTable {

	/** Thrown at a checkpoint once the series was ended. */
	static class SeriesEndedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private final String oName;
	private final ObneTraView oView;
	private final List<AbstractObneTraPlayer> oPlayers;
	private final int oNumberOfGames;
	private final SkatSeriesData oSeriesData = new SkatSeriesData();
	/**
	 * The semaphore starts with no permits, so run() waits after every game until continueSeries()
	 * or endSeries() releases one. A release made earlier is kept and lets the next wait pass at
	 * once.
	 */
	private final Semaphore oContinue = new Semaphore(0);
	private volatile boolean oEnded;
	private boolean oPaused;
	private Random oRandom = new Random();

	/** pPlayers in the order com1, com2, human. */
	public SkatTable(final String pName, final ObneTraView pView, final List<AbstractObneTraPlayer> pPlayers,
			final int pNumberOfGames) {
		// The seats are filled from indices 0, 1 and 2, so any other size cannot be seated.
		if (pPlayers.size() != 3) {
			throw new IllegalArgumentException("a skat table needs three players");
		}
		oName = pName;
		oView = pView;
		// Seats come from this copy, so later changes to the caller's list do not move players.
		oPlayers = new ArrayList<AbstractObneTraPlayer>(pPlayers);
		oNumberOfGames = pNumberOfGames;
	}

	public String getName() {
		return oName;
	}

	ObneTraView getView() {
		return oView;
	}

	void setRandom(final Random pRandom) {
		oRandom = pRandom;
	}

	public SkatSeriesData getSeriesData() {
		return oSeriesData;
	}

	/** The human player (the third player if it is one), or null. */
	public AbstractHumanObneTraPlayer getHumanPlayer() {
		final AbstractObneTraPlayer tPlayer = oPlayers.get(2);
		return tPlayer instanceof AbstractHumanObneTraPlayer ? (AbstractHumanObneTraPlayer) tPlayer : null;
	}

	/** Plays the whole series (the rules are read from ObneTraOptions now). */
	public void run() {
		final SkatTableOptions tOptions = ObneTraOptions.instance().getSkatTableOptions();
		oSeriesData.setState(SeriesState.RUNNING);
		try {
			for (int tGame = 0; tGame < oNumberOfGames; tGame++) {
				checkPoint();
				// the forehand of one game deals the next, so each seat moves one to the right
				final Player tHumanSeat = Player.values()[(3 - tGame % 3) % 3];
				final Map<Player, AbstractObneTraPlayer> tSeats = new EnumMap<Player, AbstractObneTraPlayer>(Player.class);
				tSeats.put(tHumanSeat.getLeftNeighbor(), oPlayers.get(0));
				tSeats.put(tHumanSeat.getRightNeighbor(), oPlayers.get(1));
				tSeats.put(tHumanSeat, oPlayers.get(2));
				final GameSummary tSummary = new SkatGame(this, tSeats, tHumanSeat, tOptions, oRandom).run();
				oSeriesData.addGameSummary(tSummary);
				oSeriesData.setState(SeriesState.WAITING);
				oContinue.acquireUninterruptibly();
				// This runs after the wait, so the permit endSeries() releases ends run() instead
				// of starting another game.
				checkPoint();
				oSeriesData.setState(SeriesState.RUNNING);
			}
			// An ended series leaves run() through the exception, so it gets neither this state
			// nor the callback.
			oSeriesData.setState(SeriesState.SERIES_FINISHED);
			oView.onSetSeriesState(oName, SeriesState.SERIES_FINISHED);
		} catch (final SeriesEndedException e) {
			// ended by endSeries()
		}
	}

	/** Lets the series go on after a game (a call before the wait counts too). */
	public void continueSeries() {
		oContinue.release();
	}

	/** Holds the engine at its next move until resumeGame(). */
	public synchronized void pauseGame() {
		oPaused = true;
	}

	public synchronized void resumeGame() {
		oPaused = false;
		notifyAll();
	}

	/** Stops the series: run() returns soon; a waiting human is released. */
	public void endSeries() {
		// This is set before the wake-ups so that woken threads see it. It is volatile because
		// checkPoint() reads it outside the lock.
		oEnded = true;
		synchronized (this) {
			notifyAll();
		}
		for (final AbstractObneTraPlayer tPlayer : oPlayers) {
			if (tPlayer instanceof AbstractHumanObneTraPlayer) {
				((AbstractHumanObneTraPlayer) tPlayer).cancelWaiting();
			}
		}
		// This frees run() if it is blocked waiting to continue.
		oContinue.release();
	}

	/** Called by the game between moves: waits while paused, throws once ended. */
	void checkPoint() {
		synchronized (this) {
			// The loop guards against spurious wake-ups and stops waiting once the series is
			// ended.
			while (oPaused && !oEnded) {
				try {
					wait();
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
					// An interrupt ends the series, and the interrupt flag is set again for the
					// caller.
					oEnded = true;
				}
			}
		}
		if (oEnded) {
			throw new SeriesEndedException();
		}
	}
}

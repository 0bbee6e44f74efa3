package org.obnetra.control;

import java.util.List;

import org.obnetra.ai.algorithmic.AlgorithmicAIPlayer;
import org.obnetra.ai.rnd.RandomPlayer;
import org.obnetra.control.iss.ISSClient;
import org.obnetra.gui.ObneTraView;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.gui.human.AbstractHumanObneTraPlayer;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.player.PlayerType;

/**
 * The game controller (singleton): makes tables and computer players and hands the human's
 * actions to the human player of the active table.
 */
public final class ObneTraMaster {

	private static ObneTraMaster oInstance;

	/**
	 * Volatile because triggerHuman reads it without the lock.
	 */
	private volatile SkatTable oActiveTable;

	/** The ISS client of the online table, or null. */
	private volatile ISSClient oISSClient;

	private ObneTraMaster() {
	}

	public static synchronized ObneTraMaster instance() {
		if (oInstance == null) {
			oInstance = new ObneTraMaster();
		}
		return oInstance;
	}

	/**
	 * Makes the active table; pPlayers in the order com1, com2, human (the third sits at the
	 * human's seat, com1 left of it, com2 right of it).
	 */
	public SkatTable createSkatTable(final String pTableName, final ObneTraView pView,
			final List<AbstractObneTraPlayer> pPlayers, final int pNumberOfGames) {
		final SkatTable tTable = new SkatTable(pTableName, pView, pPlayers, pNumberOfGames);
		// Reset before the table is published, so triggerHuman cannot reach its human first.
		if (tTable.getHumanPlayer() != null) {
			tTable.getHumanPlayer().resetWaiting();
		}
		oActiveTable = tTable;
		return tTable;
	}

	public SkatTable getActiveTable() {
		return oActiveTable;
	}

	/** ALGORITHMIC or RANDOM; any other type throws IllegalArgumentException. */
	public static AbstractObneTraPlayer createComputerPlayer(final PlayerType pType) {
		switch (pType) {
		case ALGORITHMIC:
			return new AlgorithmicAIPlayer();
		case RANDOM:
			return new RandomPlayer();
		default:
			throw new IllegalArgumentException("no computer player of type " + pType);
		}
	}

	/** A new ISS client for an online table, calling back pView; it replaces (and closes) the last one. */
	public synchronized ISSClient newISSClient(final ObneTraView pView) {
		// At most one client is kept; the old one is closed before it is replaced.
		if (oISSClient != null) {
			oISSClient.close();
		}
		oISSClient = new ISSClient(pView);
		return oISSClient;
	}

	/** The ISS client of the online table, or null. */
	public ISSClient getISSClient() {
		return oISSClient;
	}

	/** Logs pClient out (the server then closes the connection); the master forgets it. */
	public synchronized void logoutISS(final ISSClient pClient) {
		pClient.logout();
		// Only the current client is forgotten, so logging out an old one keeps a newer client.
		if (oISSClient == pClient) {
			oISSClient = null;
		}
	}

	/**
	 * Hands the human's action to the human player of the active table; at an online table
	 * (an ISS client is logged in) it goes to the server instead.
	 */
	public void triggerHuman(final ObneTraActionEvent pEvent) {
		// Read once so the check and the send use the same client.
		final ISSClient tClient = oISSClient;
		// A connected client takes every action; a disconnected one falls through to the local
		// table.
		if (tClient != null && tClient.isConnected()) {
			tClient.sendAction(pEvent);
			return;
		}
		final SkatTable tTable = oActiveTable;
		final AbstractHumanObneTraPlayer tHuman = tTable == null ? null : tTable.getHumanPlayer();
		// Without an active table or human player the action is dropped.
		if (tHuman != null) {
			tHuman.actionPerformed(pEvent);
		}
	}
}

package org.obnetra.control;

import java.util.List;

import org.obnetra.ai.algorithmic.AlgorithmicAIPlayer;
import org.obnetra.ai.rnd.RandomPlayer;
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

	private volatile SkatTable oActiveTable;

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

	/** Hands the human's action to the human player of the active table. */
	public void triggerHuman(final ObneTraActionEvent pEvent) {
		final SkatTable tTable = oActiveTable;
		final AbstractHumanObneTraPlayer tHuman = tTable == null ? null : tTable.getHumanPlayer();
		if (tHuman != null) {
			tHuman.actionPerformed(pEvent);
		}
	}
}

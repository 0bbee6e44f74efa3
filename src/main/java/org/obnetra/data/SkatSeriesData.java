package org.obnetra.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state and the results of a series of games.
 */
public class SkatSeriesData {

	/**
	 * The states of a series.
	 */
	public enum SeriesState {
		/**
		 * A new series starts in PREPARED.
		 */
		PREPARED, RUNNING, WAITING, SERIES_FINISHED;
	}

	private SeriesState oState = SeriesState.PREPARED;
	private final List<GameSummary> oGameSummaries = new ArrayList<GameSummary>();

	public SeriesState getState() {
		return oState;
	}

	public void setState(final SeriesState pState) {
		oState = pState;
	}

	public void addGameSummary(final GameSummary pSummary) {
		oGameSummaries.add(pSummary);
	}

	public List<GameSummary> getGameSummaries() {
		// Callers cannot add through this view, but it shows summaries added later.
		return Collections.unmodifiableList(oGameSummaries);
	}
}

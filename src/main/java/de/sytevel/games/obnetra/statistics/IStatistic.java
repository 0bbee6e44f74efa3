/*
 * Common contract through which Statistics stores, updates, reads and formats each typed counter
 * value.
 */
package de.sytevel.games.obnetra.statistics;

import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;

public interface IStatistic {

	public void addValue(int pValue);

	public void count();

	public void setValue(int pValue);

	public int getValue();

	public String getProgressInPercent(int pMaxProgress);

	public StatisticType getType();

}

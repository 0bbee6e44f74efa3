package de.sytevel.games.obnetra.statistics;

import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;

/**
 * A general Statistic
 * NOTE: child classes should override setValue(int pValue) to
 * be able to perform own logic based on the type of the statistic
 * (e.g. is this better than the previous value)
 */
public class Statistic extends AStatistic {

	/**
	 * Constructs a statistic from a given statistic type and initial value
	 * @param pType the type of this statistic
	 * @param pValue the initial value
	 */
	public Statistic(StatisticType pType, int pValue) {
		super(pType, pValue);
	}

	/**
	 * Constructs a statistic from a given save string
	 * Extracts the type and value
	 * @param pSaveString key=value pair
	 */
	public Statistic(String pSaveString) {
		super(pSaveString);
	}
	
	/**
	 * Sets this statistic's value
	 * For the highest bid value, only sets pValue if it is higher than the old value
	 * @param pValue the new value
	 */
	@Override
	public void setValue(int pValue) {
		// The highest bid only ever rises, so a lower or equal value is ignored. Every other type
		// is overwritten unconditionally.
		if(this.getType() == StatisticType.HIGHESTBIDVALUE) {
			if(pValue > getValue())
				super.setValue(pValue);
		}
		else
			super.setValue(pValue);
	}
}

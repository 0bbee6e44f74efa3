package de.sytevel.games.obnetra.statistics;

import java.text.DecimalFormat;

import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;

/**
 * A player's statistic
 * A statistic is identified by its type and a value
 */
public class AStatistic implements IStatistic {
	private int oValue = 0;
	private StatisticType oType;

	/**
	 * Constructs a statistic from a given statistic type and initial value
	 * @param pType the type of this statistic
	 * @param pValue the initial value
	 */
	public AStatistic(StatisticType pType, int pValue) {
		oType = pType;
		oValue = pValue;
	}

	/**
	 * Constructs a statistic from a given save string
	 * Extracts the type and value
	 * @param pSaveString key=value pair
	 */
	public AStatistic(String pSaveString) {
		// Splitting "GRAND=3" gives ["GRAND", "3"]. A string without "=" leaves values[1] missing,
		// and an unknown type name fails in valueOf. Both are swallowed by the catch, so the type
		// stays null and the value stays 0.
		String[] values = pSaveString.split("=");
		if (values.length > 0) {
			try {
				oType = StatisticType.valueOf(values[0]);
				// If valueOf succeeds but parseInt fails, the type is already set and the value
				// stays 0.
				oValue = Integer.parseInt(values[1]);
			}
			catch (Exception e) {}
		}
	}

	@Override
	public void addValue(int pValue) {
		this.oValue+=pValue;
	}

	@Override
	public void count() {
		oValue++;
	}

	/**
	 * Sets this statistic's value. Child classes can overwrite this for their
	 * own needs
	 * @param pValue the new value of this statistic
	 */
	@Override
	public void setValue(int pValue) {
		oValue = pValue;
	}

	/**
	 * Returns the current value of this statistic
	 */
	@Override
	public int getValue() {
		return oValue;
	}

	/**
	 * Returns this statistic's progress as a percentage
	 * Casts the value to float and does rounding
	 * @param pMaxProgress the value to calculate this statistic's progress from
	 * @return this statistic's progress in percent
	 */
	@Override
	public String getProgressInPercent(int pMaxProgress) {
		// The float cast avoids integer division: 3 of 8 gives 37.5, formatted as "38". A zero
		// maximum with a nonzero value gives Infinity rather than NaN, so it is not caught below.
		String inPercent = new DecimalFormat("0").format(((float)getValue() / pMaxProgress)*100);
		if(inPercent.equals("NaN")) // NaN results if 0/0
			inPercent = new DecimalFormat("0").format(0L);
		return inPercent;
	}

	/**
	 * Gets the type of this statistic
	 * @return the type of this statistic
	 */
	public StatisticType getType() {
		return oType;
	}

	@Override
	public String toString() {
		// This is the save format that the String constructor parses back. It throws if the type
		// is null, for example after a failed parse.
		return oType.toString()+"="+oValue;
	}
}

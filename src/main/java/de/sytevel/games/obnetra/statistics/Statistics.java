package de.sytevel.games.obnetra.statistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.obnetra.util.GameType;

import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;

/**
 * A collection of specific statistics
 * Used by each player to keep track of their games
 */
public class Statistics {
	/**
	 * There is at most one statistic per type, and a later put for the same type replaces the
	 * earlier one.
	 */
	private HashMap<StatisticType, IStatistic> stats = new HashMap<StatisticType, IStatistic>();

	public Statistics() {

	}

	public Statistics(List<StatisticType> pStats) {
		for(StatisticType type : pStats)
			stats.put(type, new Statistic(type, 0));
	}


	/**
	 * Convenience method to expose Map.size() to clients
	 * Returns the amount of currently stored statistics
	 * @return the amount of currently stored statistics
	 */
	public int size() {
		return stats.size();
	}

	private void putStatistic(IStatistic pStat) {
		stats.put(pStat.getType(), pStat);
	}

	/**
	 * Returns a list of all currently stored statistic
	 * @return A list of IStatistics
	 */
	public Collection<IStatistic> getAllStatistics() {
		List<IStatistic> result = new ArrayList<IStatistic>(); 
		// The output follows the enum declaration order, not the HashMap order, so the display
		// order is stable.
		for(StatisticType type : StatisticType.values()) {
			if(stats.containsKey(type))
				result.add(stats.get(type));
		}
		return result;
	}

	/**
	 * Prepares the savestring for this statistics' data
	 * Key/value pairs, each pair is separated by ";"
	 * A pair consists of the type's name (via toString()) and a value
	 * @return the save string
	 */
	public String getSaveString() {
		String saveString = "";
		// HashMap iteration order is unspecified, so pair order in the save string may vary.
		// Loading does not depend on that order.
		for(IStatistic stat : stats.values()) {
			saveString+=stat.toString()+";";
		}
		// remove last ; of string if present
		if(saveString.endsWith(";"))
			saveString = saveString.substring(0, saveString.length()-1);
		return saveString;
	}

	/**
	 * Creates a Statistics object from a save string
	 * @param pSaveString a string containing key=value pairs
	 * @return a Statistics object
	 */
	public static Statistics fromSaveString(String pSaveString) {
		Statistics tStats = new Statistics();
		// An empty string splits into one empty element, which holds no statistic.
		String[] keyValuePairs = pSaveString.split(";");
		for(int i=0; i<keyValuePairs.length; i++) {
			if (keyValuePairs[i].length() > 0)
				tStats.putStatistic(new Statistic(keyValuePairs[i]));
		}
		return tStats;
	}

	public boolean hasMaxProgress(IStatistic pStat) {
		StatisticType tMaxProgressType = pStat.getType().getMaxProgressType(); 
		// The maximum counts only if its statistic is stored and has a value of at least 0.
		return (tMaxProgressType == null ? false : stats.containsKey(tMaxProgressType) && stats.get(tMaxProgressType).getValue() > -1);
	}

	public int getMaxProgressOf(IStatistic pStat) {
		StatisticType tMaxProgressType = pStat.getType().getMaxProgressType();
		// This returns -1 when there is no maximum type or when it is not stored.
		return (tMaxProgressType != null && stats.containsKey(tMaxProgressType) ? stats.get(tMaxProgressType).getValue() : -1);  
	}

	public int getValue(StatisticType pType) {
		// A type that is absent reads as 0 and is not created.
		return (stats.containsKey(pType) ? stats.get(pType).getValue() : 0);
	}

	public void setValue(StatisticType pType, int pValue) {
		if(stats.containsKey(pType))
			stats.get(pType).setValue(pValue);
		else
			putStatistic(new Statistic(pType, pValue));
	}

	public void countValue(StatisticType pType) {
		if(stats.containsKey(pType))
			stats.get(pType).count();
		else
			putStatistic(new Statistic(pType, 1));
	}

	public void addValue(StatisticType pType, int pValue) {
		if(stats.containsKey(pType))
			stats.get(pType).addValue(pValue);
		else
			putStatistic(new Statistic(pType, pValue));
	}

	/**
	 * Only one branch can match. A suit game increments both its suit counter and SUIT. Any other
	 * game type counts nothing.
	 */
	public void setGameType(GameType pGameType) {
		if (pGameType == GameType.GRAND)
			countValue(StatisticType.GRAND); 
		if (pGameType == GameType.NULL)
			countValue(StatisticType.NULL);
		if (pGameType == GameType.CLUBS) {
			countValue(StatisticType.CLUBS);
			countValue(StatisticType.SUIT);
		}
		if (pGameType == GameType.SPADES) {
			countValue(StatisticType.SPADES);
			countValue(StatisticType.SUIT);
		}
		if (pGameType == GameType.HEARTS) {
			countValue(StatisticType.HEARTS);
			countValue(StatisticType.SUIT);
		}
		if (pGameType == GameType.DIAMONDS) {
			countValue(StatisticType.DIAMONDS);
			countValue(StatisticType.SUIT);
		}
	}
}

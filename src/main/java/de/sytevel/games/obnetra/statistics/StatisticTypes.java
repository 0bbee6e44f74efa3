/*
 * Defines the fixed set of statistic kinds that key a player's Statistics map, each tied to a
 * readable-name resource and optionally to another kind that serves as its percentage base.
 * Statistics.getMaxProgressOf reads getMaxProgressType one level deep and passes that kind's
 * stored value to getProgressInPercent, while null means no percentage. The declaration order of
 * the constants fixes the order getAllStatistics returns. Their names are what save strings store,
 * so renaming one makes older saved entries fail in StatisticType.valueOf.
 */
package de.sytevel.games.obnetra.statistics;

import de.sytevel.games.obnetra.R;

public class StatisticTypes {

	/**
	 * Predefined types of statistics. Provide a max progress and a readable name
	 */
	public static enum StatisticType {
		/**
		 * TOTALGAMES is the base for RESIGN, SHOWCARDS, PLAYED and NOTPLAYED, but it has no base
		 * of its own and returns -1 instead of a text resource id.
		 */
		TOTALGAMES {
			public StatisticType getMaxProgressType() {return null;}
			public int getTextResourceID() {return -1;}
		},
		/**
		 * Statistic.setValue only ever raises this value, so it keeps a running maximum and has no
		 * percentage base.
		 */
		HIGHESTBIDVALUE {
			public StatisticType getMaxProgressType() {return null;}
			public int getTextResourceID() {return R.string.stats_highest_bid;}
		},
		
		RESIGN {
			public StatisticType getMaxProgressType() {return TOTALGAMES;}
			public int getTextResourceID() {return R.string.stats_resigns;}},
		SHOWCARDS {
			public StatisticType getMaxProgressType() {return TOTALGAMES;}
			public int getTextResourceID() {return R.string.stats_showcards;}},
		
		PLAYED {
			public StatisticType getMaxProgressType() {return TOTALGAMES;}
			public int getTextResourceID() {return R.string.stats_played;}},
		/**
		 * Measured against PLAYED, not TOTALGAMES: with WON at 3 and PLAYED at 12,
		 * getProgressInPercent(12) gives "25".
		 */
		WON {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_won;}},
		POINTSPLAYEDPOSITIVE {
			public StatisticType getMaxProgressType() {return null;}
			public int getTextResourceID() {return R.string.stats_points;}},
		/**
		 * Like POINTSNOTPLAYEDNEGATIVE, this returns -1 rather than a text resource id and has no
		 * percentage base.
		 */
		POINTSPLAYEDNEGATIVE {
			public StatisticType getMaxProgressType() {return null;}
			public int getTextResourceID() {return -1;}},
		
		GRAND {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_grandgames;}},
		NULL {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_nullgames;}},
		/**
		 * Statistics.setGameType also counts SUIT whenever it counts a clubs, spades, hearts or
		 * diamonds game.
		 */
		SUIT {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_suitgames;}},

		CLUBS {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_clubs;}},
		SPADES {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_spades;}},
		HEARTS {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_hearts;}},
		DIAMONDS {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_diamonds;}},

		HAND {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_hand;}},
		SCHNEIDER {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_schneider;}},
		SCHWARZ {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_schwarz;}},
		OUVERT {
			public StatisticType getMaxProgressType() {return PLAYED;}
			public int getTextResourceID() {return R.string.stats_ouvert;}},

		NOTPLAYED {
			public StatisticType getMaxProgressType() {return TOTALGAMES;}
			public int getTextResourceID() {return R.string.stats_not_played;}},
		/**
		 * Its base NOTPLAYED has TOTALGAMES as its own base, but getMaxProgressOf follows only one
		 * step, so this percentage is taken against NOTPLAYED.
		 */
		WONNOTPLAYED {
			public StatisticType getMaxProgressType() {return NOTPLAYED;}
			public int getTextResourceID() {return R.string.stats_won_not_played;}},
		POINTSNOTPLAYEDPOSITIVE {
			public StatisticType getMaxProgressType() {return null;}
			public int getTextResourceID() {return R.string.stats_points_not_played;}},
		POINTSNOTPLAYEDNEGATIVE {
			public StatisticType getMaxProgressType() {return null;}
			public int getTextResourceID() {return -1;}};

		/**
		 * Gets the StatisticsType this statistic's progress corresponds to
		 * Returns null if this statistic has no max progress (like highest bid)
		 * @return a StatisticsType or null
		 */
		public abstract StatisticType getMaxProgressType();
		/**
		 * Returns the text resource id representing the readable name of this statistic
		 * @return the text resource id representing the readable name of this statistic
		 */
		public abstract int getTextResourceID();
	}
}

package org.obnetra.data;

/**
 * The rules a table plays by, taken from the ObneTraOptions when a series starts.
 */
public class SkatTableOptions {

	/**
	 * Rule sets: ISPA plays passed-in games when all pass; PUB may play ramsch instead.
	 */
	public enum RuleSet {
		/**
		 * The rule set decides whether ramsch after all passed is possible at all.
		 */
		ISPA, PUB;
	}

	/**
	 * Who gets the skat's points in ramsch.
	 */
	public enum RamschSkatOwner {
		/**
		 * LAST_TRICK is the default in SkatGameData.
		 */
		LAST_TRICK, LOSER;
	}

	/**
	 * All fields are final; a change of options needs a new instance.
	 */
	private final RuleSet oRules;
	private final boolean oPlayRamsch;
	private final boolean oSchieberRamsch;
	private final boolean oSchieberRamschJacksInSkat;
	private final boolean oRamschEventNoBid;
	private final boolean oRamschGrandHandPossible;
	private final RamschSkatOwner oRamschSkatOwner;

	public SkatTableOptions(final RuleSet pRules, final boolean pPlayRamsch, final boolean pSchieberRamsch,
			final boolean pSchieberRamschJacksInSkat, final boolean pRamschEventNoBid,
			final boolean pRamschGrandHandPossible, final RamschSkatOwner pRamschSkatOwner) {
		oRules = pRules;
		oPlayRamsch = pPlayRamsch;
		oSchieberRamsch = pSchieberRamsch;
		oSchieberRamschJacksInSkat = pSchieberRamschJacksInSkat;
		oRamschEventNoBid = pRamschEventNoBid;
		oRamschGrandHandPossible = pRamschGrandHandPossible;
		oRamschSkatOwner = pRamschSkatOwner;
	}

	public RuleSet getRules() {
		return oRules;
	}

	/** True if a game is played as ramsch when all pass (PUB, ramsch on, "ramsch after all passed"). */
	public boolean isRamschAfterAllPassed() {
		// Under ISPA this is always false, whatever the ramsch flags say. All three conditions
		// must hold.
		return oRules == RuleSet.PUB && oPlayRamsch && oRamschEventNoBid;
	}

	public boolean isSchieberRamsch() {
		return oSchieberRamsch;
	}

	public boolean isSchieberRamschJacksInSkat() {
		return oSchieberRamschJacksInSkat;
	}

	public boolean isRamschGrandHandPossible() {
		return oRamschGrandHandPossible;
	}

	public RamschSkatOwner getRamschSkatOwner() {
		return oRamschSkatOwner;
	}
}

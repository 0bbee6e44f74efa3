package org.obnetra.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.obnetra.util.GameType;
import org.obnetra.util.Player;

/**
 * The result of one game, made by SkatGameData.calcResult().
 */
public class GameSummary {

	/**
	 * These fields are package-private so that SkatGameData.calcResult() can fill them in
	 * directly.
	 */
	GameType oGameType;
	GameAnnouncement oGameAnnouncement;
	Player oDeclarer;
	final List<Trick> oTricks = new ArrayList<Trick>();
	final Map<Player, Integer> oPlayerPoints = new EnumMap<Player, Integer>(Player.class);
	int oGameValue;
	/**
	 * This starts at 1, the multiplier when no matadors are counted.
	 */
	int oGameMultiplier = 1;
	boolean oPlayedWithJacks;
	boolean oGameWon;
	boolean oHand;
	boolean oOuvert;
	boolean oSchneider;
	boolean oSchwarz;
	boolean oOverbid;
	int oFinalDeclarerPoints;
	int oBidValue;

	/**
	 * Summaries are made only inside this package.
	 */
	GameSummary() {
	}

	public GameType getGameType() {
		return oGameType;
	}

	/** The announcement, or null in ramsch and passed-in games. */
	public GameAnnouncement getGameAnnouncement() {
		return oGameAnnouncement;
	}

	/** The declarer; in ramsch the loser; in a passed-in game null. */
	public Player getDeclarer() {
		return oDeclarer;
	}

	public List<Trick> getTricks() {
		// This is a read-only view, so it reflects tricks added later but cannot be changed
		// through it.
		return Collections.unmodifiableList(oTricks);
	}

	/** Card points a seat took (ramsch: with the skat where it went; declarer: with the skat). */
	public int getPlayerPoints(final Player pPlayer) {
		final Integer tPoints = oPlayerPoints.get(pPlayer);
		// A seat without an entry reports 0 points, not null.
		return tPoints == null ? 0 : tPoints;
	}

	/** Signed game value: negative for a lost game (double) and for the ramsch loser. */
	public int getGameValue() {
		return oGameValue;
	}

	/** Matadors + 1. */
	public int getGameMultiplier() {
		return oGameMultiplier;
	}

	public boolean isGamePlayedWithJacks() {
		return oPlayedWithJacks;
	}

	public boolean isGameWon() {
		return oGameWon;
	}

	public boolean isHand() {
		return oHand;
	}

	public boolean isOuvert() {
		return oOuvert;
	}

	/** Schneider reached or announced. */
	public boolean isSchneider() {
		return oSchneider;
	}

	/** Schwarz reached or announced. */
	public boolean isSchwarz() {
		return oSchwarz;
	}

	public boolean isOverbid() {
		return oOverbid;
	}

	public int getFinalDeclarerPoints() {
		return oFinalDeclarerPoints;
	}

	/** The highest bid (0 if nobody bid). */
	public int getBidValue() {
		return oBidValue;
	}

	@Override
	public String toString() {
		return oGameType + " declarer=" + oDeclarer + " value=" + oGameValue + " won=" + oGameWon + " points="
				+ oPlayerPoints;
	}
}

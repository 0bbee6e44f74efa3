package org.obnetra.player;

/**
 * Kinds of players. NEWALGORITHM has no player of its own.
 */
public enum PlayerType {
	/**
	 * Ordinals follow declaration order, so inserting a constant shifts every later one.
	 */
	ALGORITHMIC, NEWALGORITHM, RANDOM, HUMAN;
}

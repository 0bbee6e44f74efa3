package org.obnetra.util;

/**
 * The three seats. Play goes clockwise: the left neighbour of a seat plays after it.
 */
public enum Player {
	FOREHAND, MIDDLEHAND, REARHAND;

	public Player getLeftNeighbor() {
		return values()[(ordinal() + 1) % 3];
	}

	public Player getRightNeighbor() {
		// Adding 2 modulo 3 steps back one seat without taking a negative remainder.
		return values()[(ordinal() + 2) % 3];
	}
}

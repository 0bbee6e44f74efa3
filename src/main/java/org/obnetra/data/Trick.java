package org.obnetra.data;

import java.util.ArrayList;
import java.util.List;

import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.Player;

/**
 * One trick: the seat that led it, the cards in play order and the winner.
 */
public class Trick {

	/**
	 * The number is given by the creator; SkatGameData.addTrick counts from 0.
	 */
	private final int oTrickNumber;
	private final Player oForeHand;
	private final List<Card> oCards = new ArrayList<Card>();
	private Player oTrickWinner;

	public Trick(final int pTrickNumber, final Player pForeHand) {
		oTrickNumber = pTrickNumber;
		oForeHand = pForeHand;
	}

	public int getTrickNumber() {
		return oTrickNumber;
	}

	/** Seat that played the first card. */
	public Player getForeHand() {
		return oForeHand;
	}

	/** Seat that played the second card. */
	public Player getMiddleHand() {
		return oForeHand.getLeftNeighbor();
	}

	/** Seat that played the third card. */
	public Player getRearHand() {
		return oForeHand.getRightNeighbor();
	}

	/** The card in a slot of the trick: FOREHAND = first card, MIDDLEHAND = second, REARHAND = third. */
	public Card getCard(final Player pTrickPosition) {
		final int tIndex = pTrickPosition.ordinal();
		// Indexed by play slot, not by seat; returns null for a slot not yet played.
		return tIndex < oCards.size() ? oCards.get(tIndex) : null;
	}

	/** The card the seat pSeat played, or null. */
	public Card getCardOf(final Player pSeat) {
		// Maps a seat to its slot: forehand ordinal 1, seat ordinal 0 gives (0 - 1 + 3) % 3 = 2,
		// the third card.
		return getCard(Player.values()[(pSeat.ordinal() - oForeHand.ordinal() + 3) % 3]);
	}

	public void addCard(final Card pCard) {
		oCards.add(pCard);
	}

	public CardList getCardList() {
		// A new list, so changes to it leave the trick unchanged.
		return new CardList(oCards);
	}

	public Card getFirstCard() {
		return oCards.isEmpty() ? null : oCards.get(0);
	}

	/** Seat whose turn it is next in this trick. */
	public Player getNextPlayer() {
		// Forehand ordinal 2 with one card played gives (2 + 1) % 3 = 0. This is only meaningful
		// before the third card.
		return Player.values()[(oForeHand.ordinal() + oCards.size()) % 3];
	}

	public Player getTrickWinner() {
		// Null until setTrickWinner is called.
		return oTrickWinner;
	}

	public void setTrickWinner(final Player pWinner) {
		oTrickWinner = pWinner;
	}

	public int getPoints() {
		int tPoints = 0;
		for (final Card tCard : oCards) {
			tPoints += tCard.getPoints();
		}
		return tPoints;
	}

	@Override
	public String toString() {
		return oTrickNumber + ":" + oForeHand + oCards + "->" + oTrickWinner;
	}
}

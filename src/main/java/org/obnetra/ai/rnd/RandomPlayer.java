/*
 * Answers each decision with the given Random: it bids and holds one time in three, decides on the
 * skat at random, lays away or pushes random cards and plays a uniformly chosen allowed card.
 */
package org.obnetra.ai.rnd;

import java.util.Random;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameAnnouncement.GameAnnouncementFactory;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Rank;

/**
 * Computer player that makes random legal choices.
 */
public class RandomPlayer extends AbstractObneTraPlayer {

	private final Random oRandom;

	public RandomPlayer() {
		this(new Random());
	}

	/**
	 * Passing a seeded Random makes a game's choices repeatable.
	 */
	public RandomPlayer(final Random pRandom) {
		oRandom = pRandom;
	}

	@Override
	public int bidMore(final int pBid) {
		return oRandom.nextInt(3) == 0 ? pBid : -1;
	}

	@Override
	public boolean holdBid(final int pBid) {
		return oRandom.nextInt(3) == 0;
	}

	@Override
	public boolean pickUpSkat() {
		return oRandom.nextBoolean();
	}

	@Override
	protected CardList getCardsToDiscard() {
		// This is called once the skat is in hand, so any of the 12 cards, jacks included, may be
		// laid away.
		return randomCards(oKnowledge.getOwnCards(), true);
	}

	@Override
	public GameAnnouncement announceGame() {
		final GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();
		// An index from 0 through NULL's ordinal, each equally likely; SkatGame's normalize turns
		// a ramsch or passed-in type into grand.
		tFactory.setGameType(GameType.values()[oRandom.nextInt(GameType.NULL.ordinal() + 1)]);
		tFactory.setDiscardedCards(oKnowledge.getSkat());
		return tFactory.getAnnouncement();
	}

	@Override
	public Card playCard() {
		final CardList tAllowed = oKnowledge.getAllowedCards();
		return tAllowed.get(oRandom.nextInt(tAllowed.size()));
	}

	@Override
	public boolean playGrandHand() {
		// Never takes the grand hand offered in ramsch.
		return false;
	}

	@Override
	public boolean pickUpRamschSkat() {
		return oRandom.nextBoolean();
	}

	@Override
	public CardList getCardsToPush() {
		return randomCards(oKnowledge.getOwnCards(), oKnowledge.isJacksMayBePushed());
	}

	/** Two random cards of pCards (no jacks unless pJacks). */
	private CardList randomCards(final CardList pCards, final boolean pJacks) {
		final CardList tCandidates = new CardList();
		for (final Card tCard : pCards) {
			if (pJacks || tCard.getRank() != Rank.JACK) {
				tCandidates.add(tCard);
			}
		}
		final CardList tResult = new CardList();
		// Draws without replacement, so the two cards differ; with fewer than two candidates the
		// list is shorter, and SkatGame then falls back to the old skat.
		while (tResult.size() < 2 && !tCandidates.isEmpty()) {
			tResult.add(tCandidates.remove(oRandom.nextInt(tCandidates.size())));
		}
		return tResult;
	}

	@Override
	public void preparateForNewGame() {
	}

	@Override
	public void startGame() {
	}

	@Override
	public void finalizeGame() {
	}

	@Override
	public boolean isAIPlayer() {
		return true;
	}
}

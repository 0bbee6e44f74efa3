/*
 * Answers every engine decision from the player's knowledge (oKnowledge). Bidding, skat,
 * discarding and announcing go through a BidEvaluator built afresh from the current cards, and
 * playCard picks among the allowed cards by a fixed order of rules. Nothing is kept between calls,
 * so the per-game hooks are empty and each answer depends only on what the knowledge holds at that
 * moment.
 */
package org.obnetra.ai.algorithmic;

import java.util.Collections;
import java.util.Comparator;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameAnnouncement.GameAnnouncementFactory;
import org.obnetra.data.Trick;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;
import org.obnetra.util.Rank;
import org.obnetra.util.SkatRules;

/**
 * Computer player that bids, discards and announces by its BidEvaluator and plays by a plan:
 * the declarer draws trumps and cashes aces, the defenders lead aces, a trick is taken as
 * cheaply as possible and a partner's trick is given points; in null and ramsch it ducks.
 */
public class AlgorithmicAIPlayer extends AbstractObneTraPlayer implements IAlgorithmicAIPlayer {

	/**
	 * A new evaluator per call on the cards held now: 10 while bidding, 12 once SkatGame has added
	 * the skat before asking for the discard.
	 */
	private BidEvaluator evaluate() {
		return new BidEvaluator(oKnowledge.getOwnCards());
	}

	@Override
	public int bidMore(final int pBid) {
		// A negative answer passes; e.g. with a max bid of 36, being asked 40 gives -1 and being
		// asked 36 gives 36.
		return evaluate().getMaxBid() >= pBid ? pBid : -1;
	}

	@Override
	public boolean holdBid(final int pBid) {
		return evaluate().getMaxBid() >= pBid;
	}

	@Override
	public boolean pickUpSkat() {
		return !evaluate().isHandGame();
	}

	@Override
	protected CardList getCardsToDiscard() {
		return discardSkat(evaluate());
	}

	@Override
	public CardList discardSkat(final BidEvaluator pEval) {
		return pEval.getCardsToDiscard();
	}

	@Override
	public GameAnnouncement announceGame() {
		// After the discard the hand holds 10 cards and the knowledge skat holds the two laid
		// away, so the evaluator sees all 12 again.
		final CardList tCards = new CardList(oKnowledge.getOwnCards());
		tCards.addAll(oKnowledge.getSkat());
		final BidEvaluator tEval = new BidEvaluator(tCards);
		GameType tType = tEval.getGameType() == null ? tEval.getLongestSuit() : tEval.getGameType();
		// If the chosen game is worth less than the bid, the longest suit and then grand are
		// tried, and the first that reaches the bid is taken; if neither does, the first choice
		// stays. E.g. a null suggestion is worth 23, so against a bid of 24 it is replaced.
		if (tEval.getGameValue(tType) < oKnowledge.getHighestBid()) {
			for (final GameType tOther : new GameType[] { tEval.getLongestSuit(), GameType.GRAND }) {
				if (tEval.getGameValue(tOther) >= oKnowledge.getHighestBid()) {
					tType = tOther;
					break;
				}
			}
		}
		final GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();
		tFactory.setGameType(tType);
		// SkatGame's normalize sets hand from whether the skat was picked up, so this flag does
		// not decide it.
		tFactory.setHand(oKnowledge.getSkat().isEmpty());
		tFactory.setDiscardedCards(oKnowledge.getSkat());
		return tFactory.getAnnouncement();
	}

	@Override
	public boolean playGrandHand() {
		// In BidEvaluator terms this is true only with four jacks and at least two aces.
		return evaluate().getGameType() == GameType.GRAND && evaluate().isHandGame();
	}

	/** Looks at the skat with a hand full of points, to push two of them on. */
	@Override
	public boolean pickUpRamschSkat() {
		return oKnowledge.getOwnCards().getTotalValue() >= 30;
	}

	@Override
	public CardList getCardsToPush() {
		final CardList tCards = new CardList();
		for (final Card tCard : oKnowledge.getOwnCards()) {
			if (tCard.getRank() != Rank.JACK || oKnowledge.isJacksMayBePushed()) {
				tCards.add(tCard);
			}
		}
		// The reversed points-first order puts non-trumps before trumps and, among them, the cards
		// with the most points first. With fewer than two candidates null is returned, and
		// SkatGame then puts the skat back as it was.
		tCards.sort(Collections.reverseOrder(byPoints(GameType.RAMSCH, true)));
		return tCards.size() < 2 ? null : new CardList(tCards.subList(0, 2));
	}

	@Override
	public Card playCard() {
		final CardList tAllowed = oKnowledge.getAllowedCards();
		final GameType tType = oKnowledge.getGameType();
		final Trick tTrick = oKnowledge.getCurrentTrick();
		final CardList tTrickCards = tTrick.getCardList();
		final boolean tDucking = tType == GameType.RAMSCH || tType == GameType.NULL;
		if (tAllowed.size() == 1) {
			return tAllowed.get(0);
		}
		if (tTrickCards.isEmpty()) {
			return tDucking ? Collections.min(tAllowed, byPoints(tType, false)) : lead(tAllowed, tType);
		}
		// Cards for which SkatRules.beats holds against the card now winning go to tWinning, the
		// others to tLosing.
		final int tWinnerIndex = SkatRules.getWinnerIndex(tType, tTrickCards);
		final Card tWinnerCard = tTrickCards.get(tWinnerIndex);
		final CardList tWinning = new CardList();
		final CardList tLosing = new CardList();
		for (final Card tCard : tAllowed) {
			(SkatRules.beats(tType, tWinnerCard, tCard) ? tWinning : tLosing).add(tCard);
		}
		if (tDucking) {
			// highest card that stays below, else the lowest
			return tLosing.isEmpty() ? Collections.min(tWinning, byPoints(tType, false))
					: Collections.max(tLosing, byPoints(tType, false));
		}
		// The seat of the current winner is the leader's ordinal plus the winner's place in the
		// trick, mod 3; e.g. leader ordinal 2 with winner index 2 gives ordinal 1.
		final Player tWinner = Player.values()[(tTrick.getForeHand().ordinal() + tWinnerIndex) % 3];
		final Player tDeclarer = oKnowledge.getDeclarer();
		final boolean tPartnerWins = !oKnowledge.isDeclarer() && tWinner != tDeclarer;
		// A defender whose partner holds the trick gives it the most points when playing last, or
		// when no unseen card could still beat the winner.
		if (tPartnerWins && (tTrickCards.size() == 2 || !beatable(tType, tWinnerCard))) {
			return Collections.max(tAllowed, byPoints(tType, true));
		}
		// Otherwise the cheapest card that takes the trick is played; with nothing that wins, or
		// with a partner who can still be beaten, the weakest card is thrown.
		if (!tWinning.isEmpty() && !tPartnerWins) {
			return Collections.min(tWinning, byPoints(tType, false));
		}
		return Collections.min(tAllowed, byPoints(tType, false));
	}

	private Card lead(final CardList pAllowed, final GameType pType) {
		final CardList tTrumps = new CardList();
		for (final Card tCard : pAllowed) {
			if (SkatRules.isTrump(pType, tCard)) {
				tTrumps.add(tCard);
			}
		}
		// The declarer draws with its strongest trump while trumps remain outside its hand, the
		// played cards and its skat. Otherwise the first side ace in list order is led, else the
		// weakest card.
		if (oKnowledge.isDeclarer() && !tTrumps.isEmpty() && outstandingTrumps(pType) > 0) {
			return Collections.max(tTrumps, byPoints(pType, false));
		}
		for (final Card tCard : pAllowed) {
			if (tCard.getRank() == Rank.ACE && !SkatRules.isTrump(pType, tCard)) {
				return tCard;
			}
		}
		return Collections.min(pAllowed, byPoints(pType, false));
	}

	/** Trumps neither played nor held. */
	private int outstandingTrumps(final GameType pType) {
		int tCount = 0;
		for (final Card tCard : Card.values()) {
			if (SkatRules.isTrump(pType, tCard) && !oKnowledge.getPlayedCards().contains(tCard)
					&& !oKnowledge.getOwnCards().contains(tCard) && !oKnowledge.getSkat().contains(tCard)) {
				tCount++;
			}
		}
		return tCount;
	}

	/** True if a card that is neither played nor held could still beat pCard. */
	private boolean beatable(final GameType pType, final Card pCard) {
		// Unlike outstandingTrumps, the skat is not excluded here, so a card lying in the skat
		// still counts as able to beat.
		for (final Card tCard : Card.values()) {
			if (!oKnowledge.getPlayedCards().contains(tCard) && !oKnowledge.getOwnCards().contains(tCard)
					&& SkatRules.beats(pType, pCard, tCard)) {
				return true;
			}
		}
		return false;
	}

	/** Orders by points (or, with pPointsFirst false, by trump and strength first); jacks last when giving points. */
	private static Comparator<Card> byPoints(final GameType pType, final boolean pPointsFirst) {
		return new Comparator<Card>() {
			@Override
			public int compare(final Card pCard1, final Card pCard2) {
				return value(pCard1) - value(pCard2);
			}

			private int value(final Card pCard) {
				// A trump gets 1000, so in strength-first order it outranks any non-trump and,
				// when giving points, ranks below every non-trump. Points are weighted 30 against
				// strength's 1 when giving points, and strength 30 against points' 1 otherwise.
				final int tTrump = SkatRules.isTrump(pType, pCard) ? 1 : 0;
				final int tStrength = SkatRules.getStrength(pType, pCard);
				return pPointsFirst ? (1 - tTrump) * 1000 + pCard.getPoints() * 30 + tStrength
						: tTrump * 1000 + tStrength * 30 + pCard.getPoints();
			}
		};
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
		// SkatGame shows discarded or pushed cards to the view only for players that answer true
		// here.
		return true;
	}
}

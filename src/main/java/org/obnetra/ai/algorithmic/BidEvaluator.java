package org.obnetra.ai.algorithmic;

import java.util.Comparator;

import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Rank;
import org.obnetra.util.SkatRules;
import org.obnetra.util.Suit;

/**
 * Judges a hand (10 cards, or 12 with the skat): the game it suggests, the highest bid it may
 * make, whether to play hand, and which two cards to discard.
 */
public class BidEvaluator {

	private final CardList oCards;
	private final int oJacks;
	private final int oAces;
	private final int[] oSuitCount = new int[4];
	private final GameType oGameType;
	private final int oMaxBid;

	public BidEvaluator(final CardList pCards) {
		oCards = new CardList(pCards);
		int tJacks = 0;
		int tAces = 0;
		for (final Card tCard : oCards) {
			// Jacks are counted apart, so oSuitCount holds only the non-jack cards of each suit.
			if (tCard.getRank() == Rank.JACK) {
				tJacks++;
			} else {
				oSuitCount[tCard.getSuit().ordinal()]++;
				if (tCard.getRank() == Rank.ACE) {
					tAces++;
				}
			}
		}
		oJacks = tJacks;
		oAces = tAces;
		oGameType = evaluateGameType();
		oMaxBid = oGameType == null ? 0 : getGameValue(oGameType);
	}

	private GameType evaluateGameType() {
		// Grand with three jacks and two aces, all four jacks, or the club jack and one other jack
		// with three aces.
		if ((oJacks >= 3 && oAces >= 2) || oJacks == 4 || (oJacks == 2 && oCards.contains(Card.CJ) && oAces >= 3)) {
			return GameType.GRAND;
		}
		final GameType tSuit = getLongestSuit();
		final int tTrumps = oJacks + oSuitCount[tSuit.getTrumpSuit().ordinal()];
		// Side aces leave out the ace of the trump suit.
		final int tSideAces = oAces - (oCards.contains(Card.getCard(tSuit.getTrumpSuit(), Rank.ACE)) ? 1 : 0);
		// E.g. two jacks and three trump-suit cards make five trumps, enough because of the two
		// jacks.
		if (tTrumps >= 6 || (tTrumps == 5 && (oJacks >= 2 || tSideAces >= 2))) {
			return tSuit;
		}
		if (isNullHand()) {
			return GameType.NULL;
		}
		return null;
	}

	/** The suit game with the most trumps (the higher suit on a tie). */
	public GameType getLongestSuit() {
		GameType tBest = GameType.CLUBS;
		for (final GameType tType : new GameType[] { GameType.SPADES, GameType.HEARTS, GameType.DIAMONDS }) {
			if (oSuitCount[tType.getTrumpSuit().ordinal()] > oSuitCount[tBest.getTrumpSuit().ordinal()]) {
				tBest = tType;
			}
		}
		return tBest;
	}

	/** Every suit is safe for null: its k-th lowest card is at most two steps above the k-th lowest possible. */
	private boolean isNullHand() {
		for (final Suit tSuit : Suit.values()) {
			if (getNullDanger(tSuit) > 0) {
				return false;
			}
		}
		return true;
	}

	/** How far the worst card of a suit lies above what null can afford (> 0: unsafe). */
	private int getNullDanger(final Suit pSuit) {
		final CardList tSuitCards = getNullSuitCards(pSuit);
		int tDanger = 0;
		for (int k = 0; k < tSuitCards.size(); k++) {
			// The k-th lowest card (k from 0) may have strength up to 1 + 2k; e.g. the third
			// lowest (k = 2) at strength 7 gives danger 7 - 1 - 4 = 2.
			tDanger = Math.max(tDanger, SkatRules.getStrength(GameType.NULL, tSuitCards.get(k)) - 1 - 2 * k);
		}
		return tDanger;
	}

	private CardList getNullSuitCards(final Suit pSuit) {
		final CardList tSuitCards = new CardList();
		for (final Card tCard : oCards) {
			if (tCard.getSuit() == pSuit) {
				tSuitCards.add(tCard);
			}
		}
		// Sorted lowest first so k counts up from the weakest card.
		tSuitCards.sort(sortBy(GameType.NULL, false));
		return tSuitCards;
	}

	/** Value of a game of this type with these cards (matadors counted in them). */
	public int getGameValue(final GameType pGameType) {
		if (pGameType == GameType.NULL) {
			// Null has a fixed value of 23; matadors play no part.
			return 23;
		}
		// E.g. base 12 with 2 matadors gives 12 × 3 = 36; Math.abs makes a negative count weigh
		// like a positive one.
		return pGameType.getBaseValue() * (Math.abs(SkatRules.getMatadors(pGameType, oCards)) + 1);
	}

	/** The suggested game, or null if the hand is too weak for any. */
	public GameType getGameType() {
		return oGameType;
	}

	/** The highest bid: the value of the suggested game (0: pass). */
	public int getMaxBid() {
		return oMaxBid;
	}

	/** True if the hand is strong enough to play without the skat. */
	public boolean isHandGame() {
		if (oGameType == GameType.GRAND) {
			// Grand hand only with all four jacks and at least two aces.
			return oJacks == 4 && oAces >= 2;
		}
		// A suit hand needs seven trumps including at least two jacks.
		return oGameType != null && oGameType.isSuitGame()
				&& oJacks + oSuitCount[oGameType.getTrumpSuit().ordinal()] >= 7 && oJacks >= 2;
	}

	/** The two cards to discard from the 12 cards for the suggested game (a suit game if none). */
	public CardList getCardsToDiscard() {
		// Needs at least two cards, as subList(0, 2) throws on fewer.
		final GameType tType = oGameType == null ? getLongestSuit() : oGameType;
		final CardList tCandidates = new CardList(oCards);
		if (tType == GameType.NULL) {
			tCandidates.sort(new Comparator<Card>() {
				@Override
				public int compare(final Card pCard1, final Card pCard2) {
					// Cards of the most endangered suit first, within a suit the strongest first.
					return getNullDanger(pCard2.getSuit()) - getNullDanger(pCard1.getSuit()) != 0
							? getNullDanger(pCard2.getSuit()) - getNullDanger(pCard1.getSuit())
							: SkatRules.getStrength(tType, pCard2) - SkatRules.getStrength(tType, pCard1);
				}
			});
		} else {
			tCandidates.sort(new Comparator<Card>() {
				@Override
				public int compare(final Card pCard1, final Card pCard2) {
					return getDiscardScore(tType, pCard2) - getDiscardScore(tType, pCard1);
				}
			});
		}
		return new CardList(tCandidates.subList(0, 2));
	}

	/** High for side cards worth getting rid of: singletons, tens without ace, points. */
	private int getDiscardScore(final GameType pGameType, final Card pCard) {
		if (SkatRules.isTrump(pGameType, pCard)) {
			// Trumps score below -100, the strongest lowest, so they go last; aces come just
			// before them at -50.
			return -100 - SkatRules.getStrength(pGameType, pCard);
		}
		if (pCard.getRank() == Rank.ACE) {
			return -50;
		}
		int tScore = pCard.getPoints();
		if (oSuitCount[pCard.getSuit().ordinal()] <= 2) {
			// The card counts in its own suit, so a singleton gets 15 and a doubleton 10; e.g. a
			// lone ten without ace: 10 + 15 + 15 = 40.
			tScore += 20 - 5 * oSuitCount[pCard.getSuit().ordinal()];
		}
		if (pCard.getRank() == Rank.TEN && !oCards.contains(Card.getCard(pCard.getSuit(), Rank.ACE))) {
			tScore += 15;
		}
		return tScore;
	}

	/** Orders by strength in the game type, lowest first or highest first. */
	static Comparator<Card> sortBy(final GameType pGameType, final boolean pHighestFirst) {
		return new Comparator<Card>() {
			@Override
			public int compare(final Card pCard1, final Card pCard2) {
				final int tResult = rank(pCard1) - rank(pCard2);
				return pHighestFirst ? -tResult : tResult;
			}

			private int rank(final Card pCard) {
				// The 100 offset puts every trump above every non-trump.
				return (SkatRules.isTrump(pGameType, pCard) ? 100 : 0) + SkatRules.getStrength(pGameType, pCard);
			}
		};
	}
}

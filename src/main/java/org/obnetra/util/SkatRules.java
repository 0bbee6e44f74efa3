package org.obnetra.util;

import java.util.List;

/**
 * The card rules of skat: trumps, following suit, trick winners and matadors.
 */
public final class SkatRules {

	/**
	 * Jacks are missing because they are trump; the ten ranks between king and ace.
	 */
	private static final Rank[] SUIT_ORDER = { Rank.SEVEN, Rank.EIGHT, Rank.NINE, Rank.QUEEN, Rank.KING, Rank.TEN, Rank.ACE };

	/**
	 * In null games the ten sits below the jack, and jacks are plain cards of their suit.
	 */
	private static final Rank[] NULL_ORDER = { Rank.SEVEN, Rank.EIGHT, Rank.NINE, Rank.TEN, Rank.JACK, Rank.QUEEN, Rank.KING, Rank.ACE };

	/**
	 * All possible bids in ascending order: every value a game can have (a suit game's level
	 * 2..18, a grand's 2..11, and the four null values), up to 264.
	 */
	public static final int[] BID_VALUES;

	static {
		final java.util.TreeSet<Integer> tValues = new java.util.TreeSet<Integer>();
		// The suit bases run to level 18 and grand only to level 11. The lowest value is 9 * 2 =
		// 18 and the highest is 24 * 11 = 264.
		for (final int tBase : new int[] { 9, 10, 11, 12, 24 }) {
			for (int tLevel = 2; tLevel <= (tBase == 24 ? 11 : 18); tLevel++) {
				tValues.add(tBase * tLevel);
			}
		}
		// The null values are added one by one. The TreeSet sorts everything and merges duplicates
		// such as 12 * 3 = 9 * 4 = 36.
		tValues.add(23);
		tValues.add(35);
		tValues.add(46);
		tValues.add(59);
		BID_VALUES = new int[tValues.size()];
		int i = 0;
		for (final Integer tValue : tValues) {
			BID_VALUES[i++] = tValue;
		}
	}

	private SkatRules() {
	}

	/** The lowest bid above pBid (18 for 0), or -1 if there is none. */
	public static int nextBidValue(final int pBid) {
		// For example, 18 gives 20 (10 * 2), and 264 gives -1.
		for (final int tValue : BID_VALUES) {
			if (tValue > pBid) {
				return tValue;
			}
		}
		return -1;
	}

	public static boolean isTrump(final GameType pGameType, final Card pCard) {
		// Null counts as clubs here, as it does in getStrength and CardList.sort.
		final GameType tType = pGameType == null ? GameType.CLUBS : pGameType;
		if (!tType.hasJackTrumps()) {
			return false;
		}
		// For grand and ramsch the trump suit is null, so only the jacks match.
		return pCard.getRank() == Rank.JACK || pCard.getSuit() == tType.getTrumpSuit();
	}

	/** Strength of a card within its trump or suit group; higher beats lower. */
	public static int getStrength(final GameType pGameType, final Card pCard) {
		final GameType tType = pGameType == null ? GameType.CLUBS : pGameType;
		if (tType.hasJackTrumps() && pCard.getRank() == Rank.JACK) {
			// Jacks score 24 for clubs down to 21 for diamonds, above the plain cards' 1 to 8.
			return 24 - pCard.getSuit().ordinal();
		}
		// NULL and PASSED_IN rank jacks among the plain cards.
		final Rank[] tOrder = tType.hasJackTrumps() ? SUIT_ORDER : NULL_ORDER;
		for (int i = 0; i < tOrder.length; i++) {
			if (tOrder[i] == pCard.getRank()) {
				return i + 1;
			}
		}
		return 0;
	}

	/** True if both cards belong to the same group: both trump, or both of one suit. */
	public static boolean isSameGroup(final GameType pGameType, final Card pCard1, final Card pCard2) {
		final boolean tTrump1 = isTrump(pGameType, pCard1);
		if (tTrump1 != isTrump(pGameType, pCard2)) {
			return false;
		}
		return tTrump1 || pCard1.getSuit() == pCard2.getSuit();
	}

	/** True if pChallenger, played after pWinner, takes the trick from it. */
	public static boolean beats(final GameType pGameType, final Card pWinner, final Card pChallenger) {
		if (isSameGroup(pGameType, pWinner, pChallenger)) {
			return getStrength(pGameType, pChallenger) > getStrength(pGameType, pWinner);
		}
		// A card of another group wins only if it is trump; a discard never takes the trick.
		return isTrump(pGameType, pChallenger);
	}

	/** Index (0..2) of the card that wins a trick of these cards in play order. */
	public static int getWinnerIndex(final GameType pGameType, final List<Card> pCards) {
		// The first card holds the trick until it is beaten, so a list of one card, or an empty
		// list, gives 0.
		int tWinner = 0;
		for (int i = 1; i < pCards.size(); i++) {
			if (beats(pGameType, pCards.get(tWinner), pCards.get(i))) {
				tWinner = i;
			}
		}
		return tWinner;
	}

	/** A card may be played if it is in the hand and follows the first card, or the hand cannot follow. */
	public static boolean isCardAllowed(final GameType pGameType, final Card pFirstCard, final CardList pHand, final Card pCard) {
		if (pCard == null || !pHand.contains(pCard)) {
			return false;
		}
		// A null first card means this card leads the trick, so any card in the hand may be
		// played.
		if (pFirstCard == null || isSameGroup(pGameType, pFirstCard, pCard)) {
			return true;
		}
		// The card does not follow, so it is allowed only when no card in the hand could follow.
		for (final Card tCard : pHand) {
			if (isSameGroup(pGameType, pFirstCard, tCard)) {
				return false;
			}
		}
		return true;
	}

	public static CardList getAllowedCards(final GameType pGameType, final Card pFirstCard, final CardList pHand) {
		final CardList tResult = new CardList();
		for (final Card tCard : pHand) {
			if (isCardAllowed(pGameType, pFirstCard, pHand, tCard)) {
				tResult.add(tCard);
			}
		}
		return tResult;
	}

	/** Sort key: trumps first, then clubs, spades, hearts, diamonds; highest first in each group. */
	static int getSortKey(final GameType pGameType, final Card pCard) {
		// Smaller keys sort first. In a clubs game CJ gets 0 + (100 - 24) = 76 and HA gets 300 +
		// (100 - 8) = 392.
		final int tGroup = isTrump(pGameType, pCard) ? 0 : 1 + pCard.getSuit().ordinal();
		return tGroup * 100 + (100 - getStrength(pGameType, pCard));
	}

	/**
	 * Matadors of a suit or grand game in the declarer's cards: positive "with", negative "without".
	 */
	public static int getMatadors(final GameType pGameType, final CardList pCards) {
		// Every trump of the game, in strength order, so matadors count down from the highest
		// trump.
		final CardList tTrumps = new CardList();
		for (final Card tCard : Card.values()) {
			if (isTrump(pGameType, tCard)) {
				tTrumps.add(tCard);
			}
		}
		tTrumps.sort(pGameType);
		// NULL and PASSED_IN have no trumps, so get(0) would throw for them.
		final boolean tWith = pCards.contains(tTrumps.get(0));
		int tCount = 0;
		// Counts the unbroken run from the top. CJ and SJ without HJ give 2; without CJ and SJ but
		// with HJ, the result is -2.
		while (tCount < tTrumps.size() && pCards.contains(tTrumps.get(tCount)) == tWith) {
			tCount++;
		}
		return tWith ? tCount : -tCount;
	}

	public static int getPoints(final Iterable<Card> pCards) {
		int tPoints = 0;
		for (final Card tCard : pCards) {
			tPoints += tCard.getPoints();
		}
		return tPoints;
	}
}

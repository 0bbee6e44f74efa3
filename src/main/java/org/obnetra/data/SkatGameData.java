/*
 * Holds one game's state as the engine records it and turns it into a GameSummary. Dealt cards and
 * the dealt skat are stored twice: once frozen, and once as live lists that callers change in
 * place. Scoring reads the frozen copies to count matadors and the live skat for its points.
 * Tricks are added in play order; addTrick(Player, Card...) works out each winner from the game
 * type, so the type must be set first. calcResult() then sums trick points per winner and branches
 * on passed-in, ramsch, null and suit or grand games.
 */
package org.obnetra.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.obnetra.data.SkatTableOptions.RamschSkatOwner;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;
import org.obnetra.util.SkatRules;

/**
 * The data of one game: cards, bidding result, announcement, tricks; calcResult() scores it.
 */
public class SkatGameData {

	/**
	 * The states of a game as the view sees them.
	 */
	public enum GameState {
		GAME_START, DEALING, BIDDING, RAMSCH_GRAND_HAND_ANNOUNCING, SCHIEBERAMSCH, PICKING_UP_SKAT, TRICK_PLAYING, GAME_OVER;
	}

	/**
	 * Kept as dealt and not changed after setDealtCards, so matadors can still be counted once
	 * cards have left the hand.
	 */
	private final Map<Player, CardList> oDealtCards = new EnumMap<Player, CardList>(Player.class);
	/**
	 * Live hands; the engine removes cards from these lists in place.
	 */
	private final Map<Player, CardList> oPlayerCards = new EnumMap<Player, CardList>(Player.class);
	/**
	 * The skat as dealt, counted with the declarer's dealt hand for matadors.
	 */
	private CardList oDealtSkat = new CardList();
	/**
	 * The live skat. After discarding or pushing, it holds the cards whose points go to the
	 * declarer, the last-trick winner or the ramsch loser.
	 */
	private CardList oSkat = new CardList();
	private Player oDeclarer;
	private GameAnnouncement oAnnouncement;
	private GameType oGameType;
	private int oBidValue;
	/**
	 * False makes calcResult() score a hand game.
	 */
	private boolean oSkatPickedUp;
	private final List<Trick> oTricks = new ArrayList<Trick>();
	/**
	 * Each push doubles the ramsch value: two pushes multiply it by 1 << 2 = 4.
	 */
	private int oPushCount;
	/**
	 * By default the last trick's winner gets the skat.
	 */
	private RamschSkatOwner oRamschSkatOwner = RamschSkatOwner.LAST_TRICK;

	/** Sets the ten cards a seat was dealt; its current hand starts as a copy of them. */
	public void setDealtCards(final Player pPlayer, final CardList pCards) {
		oDealtCards.put(pPlayer, new CardList(pCards));
		oPlayerCards.put(pPlayer, new CardList(pCards));
	}

	public CardList getDealtCards(final Player pPlayer) {
		final CardList tCards = oDealtCards.get(pPlayer);
		// An unknown seat gets an empty list rather than null; a known seat gets a copy, so
		// callers cannot change the frozen hand.
		return tCards == null ? new CardList() : tCards.getImmutableCopy();
	}

	/** The current hand of a seat (the live list). */
	public CardList getPlayerCards(final Player pPlayer) {
		CardList tCards = oPlayerCards.get(pPlayer);
		// The empty list is stored so that cards a caller adds to it later stay part of the hand.
		if (tCards == null) {
			tCards = new CardList();
			oPlayerCards.put(pPlayer, tCards);
		}
		return tCards;
	}

	public void setDealtSkat(final CardList pSkat) {
		oDealtSkat = new CardList(pSkat);
		oSkat = new CardList(pSkat);
	}

	/** The current skat (the live list). */
	public CardList getSkat() {
		return oSkat;
	}

	public Player getDeclarer() {
		return oDeclarer;
	}

	public void setDeclarer(final Player pDeclarer) {
		oDeclarer = pDeclarer;
	}

	public GameAnnouncement getAnnouncement() {
		return oAnnouncement;
	}

	/** Sets the announcement and with it the game type. */
	public void setAnnouncement(final GameAnnouncement pAnnouncement) {
		oAnnouncement = pAnnouncement;
		// The game type follows the announcement; setGameType can change it afterwards.
		oGameType = pAnnouncement.getGameType();
	}

	public GameType getGameType() {
		return oGameType;
	}

	public void setGameType(final GameType pGameType) {
		oGameType = pGameType;
	}

	public int getBidValue() {
		return oBidValue;
	}

	public void setBidValue(final int pBidValue) {
		oBidValue = pBidValue;
	}

	public void setSkatPickedUp(final boolean pPickedUp) {
		oSkatPickedUp = pPickedUp;
	}

	public List<Trick> getTricks() {
		return oTricks;
	}

	public void addTrick(final Trick pTrick) {
		oTricks.add(pTrick);
	}

	/** Adds a complete trick led by pForeHand and sets its winner by the rules of the game type. */
	public Trick addTrick(final Player pForeHand, final Card... pCards) {
		// The trick number is the count of tricks so far, so numbering starts at 0.
		final Trick tTrick = new Trick(oTricks.size(), pForeHand);
		for (final Card tCard : pCards) {
			tTrick.addCard(tCard);
		}
		// getWinnerIndex gives the winning card's place in play order; adding the lead seat's
		// ordinal, mod 3, turns it into a seat. A lead ordinal of 2 with the second card winning
		// gives (2 + 1) % 3 = seat 0.
		tTrick.setTrickWinner(Player.values()[(pForeHand.ordinal()
				+ SkatRules.getWinnerIndex(oGameType, Arrays.asList(pCards))) % 3]);
		oTricks.add(tTrick);
		return tTrick;
	}

	/** One more push in schieberamsch; each doubles the value. */
	public void addPush() {
		oPushCount++;
	}

	public void setRamschSkatOwner(final RamschSkatOwner pOwner) {
		oRamschSkatOwner = pOwner;
	}

	/** Scores the game. */
	public GameSummary calcResult() {
		final GameSummary tSummary = new GameSummary();
		tSummary.oGameType = oGameType;
		tSummary.oGameAnnouncement = oAnnouncement;
		tSummary.oBidValue = oBidValue;
		tSummary.oTricks.addAll(oTricks);
		// Every seat starts at 0, so getPlayerPoints works for seats that took no trick.
		for (final Player tPlayer : Player.values()) {
			tSummary.oPlayerPoints.put(tPlayer, 0);
		}
		for (final Trick tTrick : oTricks) {
			tSummary.oPlayerPoints.merge(tTrick.getTrickWinner(), tTrick.getPoints(), Integer::sum);
		}
		// Computed before the branches because the skat goes to different seats; a passed-in game
		// gives it to nobody.
		final int tSkatPoints = SkatRules.getPoints(oSkat);
		if (oGameType == GameType.PASSED_IN) {
			return tSummary;
		}
		if (oGameType == GameType.RAMSCH) {
			// With no tricks played, the LAST_TRICK skat goes to nobody.
			if (oRamschSkatOwner == RamschSkatOwner.LAST_TRICK && !oTricks.isEmpty()) {
				tSummary.oPlayerPoints.merge(oTricks.get(oTricks.size() - 1).getTrickWinner(), tSkatPoints, Integer::sum);
			}
			// The loser is the seat with the most points; the strict > keeps the earlier seat in
			// Player order on a tie. Under LAST_TRICK the skat already counts in this choice,
			// while under LOSER it is added only afterwards.
			Player tLoser = Player.FOREHAND;
			for (final Player tPlayer : Player.values()) {
				if (tSummary.getPlayerPoints(tPlayer) > tSummary.getPlayerPoints(tLoser)) {
					tLoser = tPlayer;
				}
			}
			if (oRamschSkatOwner == RamschSkatOwner.LOSER) {
				tSummary.oPlayerPoints.merge(tLoser, tSkatPoints, Integer::sum);
			}
			tSummary.oDeclarer = tLoser;
			// A loser with 48 points after one push scores -48 * 2 = -96.
			tSummary.oGameValue = -tSummary.getPlayerPoints(tLoser) * (1 << oPushCount);
			tSummary.oFinalDeclarerPoints = tSummary.getPlayerPoints(tLoser);
			return tSummary;
		}
		tSummary.oDeclarer = oDeclarer;
		// The declarer's points include the live skat, the two cards left there after discarding.
		tSummary.oPlayerPoints.merge(oDeclarer, tSkatPoints, Integer::sum);
		final int tPoints = tSummary.getPlayerPoints(oDeclarer);
		int tDeclarerTricks = 0;
		for (final Trick tTrick : oTricks) {
			if (tTrick.getTrickWinner() == oDeclarer) {
				tDeclarerTricks++;
			}
		}
		final boolean tHand = !oSkatPickedUp;
		final boolean tOuvert = oAnnouncement != null && oAnnouncement.isOuvert();
		tSummary.oFinalDeclarerPoints = tPoints;
		tSummary.oHand = tHand;
		tSummary.oOuvert = tOuvert;
		int tBase;
		int tValue;
		if (oGameType == GameType.NULL) {
			// Null values are fixed: 23 plain, 35 hand, 46 ouvert, 59 ouvert hand; matadors and
			// schneider play no part.
			tBase = tOuvert ? (tHand ? 59 : 46) : (tHand ? 35 : 23);
			tValue = tBase;
			tSummary.oGameWon = tDeclarerTricks == 0;
		} else {
			final CardList tCards = getDealtCards(oDeclarer);
			tCards.addAll(oDealtSkat);
			final int tMatadors = SkatRules.getMatadors(oGameType, tCards);
			// Ouvert implies schwarz announced, which implies schneider announced, so each adds
			// its own step to the level.
			final boolean tSchwarzAnnounced = tOuvert || (oAnnouncement != null && oAnnouncement.isSchwarz());
			final boolean tSchneiderAnnounced = tSchwarzAnnounced || (oAnnouncement != null && oAnnouncement.isSchneider());
			// Schneider counts for either side: the declarer with 90 or more, or held to 30 or
			// less; announcing it also sets it.
			final boolean tSchneider = tPoints >= 90 || tPoints <= 30 || tSchneiderAnnounced;
			final boolean tSchwarz = tDeclarerTricks == 10 || tDeclarerTricks == 0 || tSchwarzAnnounced;
			tSummary.oPlayedWithJacks = tMatadors > 0;
			// Matadors may be negative (played without); either way the multiplier is their count
			// plus one.
			tSummary.oGameMultiplier = Math.abs(tMatadors) + 1;
			tSummary.oSchneider = tSchneider;
			tSummary.oSchwarz = tSchwarz;
			// Example: two matadors (multiplier 3) plus hand plus schneider give level 5; with a
			// base value of 12, tValue is 60.
			final int tLevel = tSummary.oGameMultiplier + count(tHand) + count(tSchneider) + count(tSchneiderAnnounced)
					+ count(tSchwarz) + count(tSchwarzAnnounced) + count(tOuvert);
			tBase = oGameType.getBaseValue();
			tValue = tBase * tLevel;
			// A win needs 61 points and, when announced, 90 points for schneider or all ten tricks
			// for schwarz.
			tSummary.oGameWon = tPoints >= 61 && (!tSchneiderAnnounced || tPoints >= 90)
					&& (!tSchwarzAnnounced || tDeclarerTricks == 10);
		}
		if (tValue < oBidValue) {
			tSummary.oOverbid = true;
			tSummary.oGameWon = false;
			// Rounds the bid up to a multiple of the base. Bid 50 with base 12 gives (61 / 12) *
			// 12 = 60; a null game bid 30 over value 23 gives 46.
			tValue = ((oBidValue + tBase - 1) / tBase) * tBase;
		}
		// A lost game counts double and negative: a lost 60 gives -120.
		tSummary.oGameValue = tSummary.oGameWon ? tValue : -2 * tValue;
		return tSummary;
	}

	private static int count(final boolean pFlag) {
		return pFlag ? 1 : 0;
	}
}

/*
 * Runs one game through fixed phases. run resets each player's knowledge, deals and bids, then
 * either lets the declarer take the skat and announce, plays ramsch, or records a pass-in; it
 * plays ten tricks unless passed in, and scores from oData. oData holds the true hands and skat,
 * and every card move is copied into the affected players' PlayerKnowledge, which is what the
 * players read. Each player decision is followed by oTable.checkPoint() before the game goes on.
 */
package org.obnetra.control;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameAnnouncement.GameAnnouncementFactory;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.data.SkatTableOptions;
import org.obnetra.data.Trick;
import org.obnetra.gui.ObneTraView;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.player.PlayerKnowledge;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;
import org.obnetra.util.Rank;
import org.obnetra.util.SkatRules;

/**
 * One game at a table: deals, bids, takes the skat or not, announces (or plays ramsch or passes
 * in), plays ten tricks and scores. The players are only asked their decision methods.
 */
public class SkatGame {

	private final SkatTable oTable;
	private final String oTableName;
	private final ObneTraView oView;
	/**
	 * Maps seat to player; every Player seat must be present, since each loop over Player.values()
	 * looks its player up.
	 */
	private final Map<Player, AbstractObneTraPlayer> oPlayers;
	private final Player oHumanSeat;
	private final SkatTableOptions oOptions;
	private final Random oRandom;
	private final SkatGameData oData = new SkatGameData();

	/** Plays with pPlayers at their seats; pHumanSeat is the seat shown at the bottom of the view. */
	public SkatGame(final SkatTable pTable, final Map<Player, AbstractObneTraPlayer> pPlayers, final Player pHumanSeat,
			final SkatTableOptions pOptions, final Random pRandom) {
		oTable = pTable;
		oTableName = pTable.getName();
		oView = pTable.getView();
		// An EnumMap copy, so later changes to the caller's map do not move players.
		oPlayers = new EnumMap<Player, AbstractObneTraPlayer>(pPlayers);
		oHumanSeat = pHumanSeat;
		oOptions = pOptions;
		oRandom = pRandom;
	}

	private AbstractObneTraPlayer player(final Player pSeat) {
		return oPlayers.get(pSeat);
	}

	private PlayerKnowledge knowledge(final Player pSeat) {
		return oPlayers.get(pSeat).getKnowledge();
	}

	/**
	 * Only notifies the view; the phase is not stored here.
	 */
	private void setState(final GameState pState) {
		oView.onSetGameState(oTableName, pState);
	}

	/** Plays the game and returns its result. */
	public GameSummary run() {
		setState(GameState.GAME_START);
		oView.onSetPositions(oTableName, oHumanSeat.getLeftNeighbor(), oHumanSeat.getRightNeighbor(), oHumanSeat);
		// Knowledge is reset and given the jack rule before preparateForNewGame, so a player's
		// hook already sees the reset knowledge for its seat.
		for (final Player tSeat : Player.values()) {
			knowledge(tSeat).reset(tSeat);
			knowledge(tSeat).setJacksMayBePushed(oOptions.isSchieberRamschJacksInSkat());
			player(tSeat).preparateForNewGame();
		}
		oTable.checkPoint();
		setState(GameState.DEALING);
		deal();
		oTable.checkPoint();
		setState(GameState.BIDDING);
		final Player tDeclarer = bid();
		if (tDeclarer != null) {
			oData.setDeclarer(tDeclarer);
			oView.onSetDeclarer(oTableName, tDeclarer);
			setState(GameState.PICKING_UP_SKAT);
			pickUpSkatAndAnnounce(tDeclarer);
		} else if (oOptions.isRamschAfterAllPassed()) {
			ramsch();
		} else {
			oData.setGameType(GameType.PASSED_IN);
		}
		// Ramsch and a grand hand out of ramsch both play tricks; only a pass-in skips them.
		if (oData.getGameType() != GameType.PASSED_IN) {
			playTricks();
		}
		final GameSummary tSummary = oData.calcResult();
		for (final Player tSeat : Player.values()) {
			player(tSeat).finalizeGame();
		}
		oView.onAddGameResult(oTableName, tSummary);
		setState(GameState.GAME_OVER);
		return tSummary;
	}

	private void deal() {
		final CardList tDeck = new CardList();
		Collections.addAll(tDeck, Card.values());
		Collections.shuffle(tDeck, oRandom);
		for (final Player tSeat : Player.values()) {
			// Seat ordinal k gets shuffled cards 10k to 10k+9, e.g. ordinal 1 gets cards 10 to 19;
			// the last two of the 32 form the skat.
			final CardList tHand = new CardList(tDeck.subList(tSeat.ordinal() * 10, tSeat.ordinal() * 10 + 10));
			oData.setDealtCards(tSeat, tHand);
			knowledge(tSeat).getOwnCards().addAll(tHand);
		}
		oData.setDealtSkat(new CardList(tDeck.subList(30, 32)));
		for (final Player tSeat : Player.values()) {
			oView.onAddCards(oTableName, tSeat, oData.getDealtCards(tSeat));
		}
	}

	/** Middlehand bids to forehand, then rearhand to the one left; returns the declarer or null. */
	private Player bid() {
		// Rearhand then bids against whoever stayed in. If nobody bid, that survivor alone is
		// asked for 18, and a pass there means all passed.
		Player tWinner = bidRound(Player.MIDDLEHAND, Player.FOREHAND);
		tWinner = bidRound(Player.REARHAND, tWinner);
		if (oData.getBidValue() == 0) {
			oView.onSetBidValueToMake(oTableName, 18);
			if (player(tWinner).bidMore(18) < 0) {
				oTable.checkPoint();
				oView.onSetPass(oTableName, tWinner);
				return null;
			}
			oTable.checkPoint();
			oData.setBidValue(18);
			oView.onSetBid(oTableName, tWinner, 18, true);
		}
		// Every seat learns the final bid, which AlgorithmicAIPlayer.announceGame compares its
		// game value with.
		for (final Player tSeat : Player.values()) {
			knowledge(tSeat).setHighestBid(oData.getBidValue());
		}
		return tWinner;
	}

	/** pBidder bids to pListener; returns the one that stays in. */
	private Player bidRound(final Player pBidder, final Player pListener) {
		while (true) {
			// A negative next value means no higher bid exists, so the listener keeps the last
			// one.
			final int tNext = SkatRules.nextBidValue(oData.getBidValue());
			if (tNext < 0) {
				return pListener;
			}
			oView.onSetBidValueToMake(oTableName, tNext);
			final int tBid = player(pBidder).bidMore(tNext);
			oTable.checkPoint();
			if (tBid < 0) {
				oView.onSetPass(oTableName, pBidder);
				return pListener;
			}
			// A jump above the asked value stands only if it is itself a bid value, i.e.
			// nextBidValue(tBid - 1) returns it; any other answer counts as the asked value. E.g.
			// asked 20, an answer of 24 stands when nextBidValue(23) is 24.
			oData.setBidValue(tBid > tNext && SkatRules.nextBidValue(tBid - 1) == tBid ? tBid : tNext);
			oView.onSetBid(oTableName, pBidder, oData.getBidValue(), true);
			oView.onSetBidValueToHold(oTableName, oData.getBidValue());
			// Holding makes the loop ask the bidder for the next value; passing ends the round
			// with the bidder.
			final boolean tHold = player(pListener).holdBid(oData.getBidValue());
			oTable.checkPoint();
			if (!tHold) {
				oView.onSetPass(oTableName, pListener);
				return pBidder;
			}
			oView.onSetBid(oTableName, pListener, oData.getBidValue(), false);
		}
	}

	private void pickUpSkatAndAnnounce(final Player pDeclarer) {
		final AbstractObneTraPlayer tPlayer = player(pDeclarer);
		// All seats learn the declarer before it decides on the skat.
		for (final Player tSeat : Player.values()) {
			knowledge(tSeat).setDeclarer(pDeclarer);
		}
		final boolean tPickUp = tPlayer.pickUpSkat();
		oTable.checkPoint();
		oData.setSkatPickedUp(tPickUp);
		if (tPickUp) {
			// Kept for the view and as the fallback discard; after takeSkat those two cards are in
			// the hand, so putSkat can remove them.
			final CardList tSkatBefore = oData.getSkat().getImmutableCopy();
			oView.onSetSkat(oTableName, tSkatBefore);
			takeSkat(pDeclarer);
			CardList tDiscard = tPlayer.askCardsToDiscard();
			oTable.checkPoint();
			// A null list, a wrong count, a duplicate, a card not in the 12-card hand or a null
			// card makes the game lay the old skat away again.
			if (!isValidDiscard(tDiscard, oData.getPlayerCards(pDeclarer), true)) {
				tDiscard = tSkatBefore;
			}
			putSkat(pDeclarer, tDiscard);
			if (tPlayer.isAIPlayer()) {
				oView.onSetDiscardedSkat(oTableName, pDeclarer, tSkatBefore, tDiscard.getImmutableCopy());
			}
		}
		// pHand is true only when the skat stayed untouched.
		final GameAnnouncement tAnnouncement = normalize(tPlayer.announceGame(), !tPickUp);
		oTable.checkPoint();
		announce(pDeclarer, tAnnouncement);
	}

	/** The declarer's hand gets the skat. */
	private void takeSkat(final Player pSeat) {
		// oData's skat stays as it is until putSkat; the seat's knowledge gets the skat both in
		// its hand and as its known skat.
		final CardList tSkat = oData.getSkat().getImmutableCopy();
		oData.getPlayerCards(pSeat).addAll(tSkat);
		knowledge(pSeat).getOwnCards().addAll(tSkat);
		knowledge(pSeat).getSkat().clear();
		knowledge(pSeat).getSkat().addAll(tSkat);
	}

	/** pCards go from the hand into the skat. */
	private void putSkat(final Player pSeat, final CardList pCards) {
		// Copied first, so passing one of the lists cleared below still leaves the right cards.
		final CardList tCards = new CardList(pCards);
		oData.getPlayerCards(pSeat).removeAll(tCards);
		knowledge(pSeat).getOwnCards().removeAll(tCards);
		knowledge(pSeat).getSkat().clear();
		knowledge(pSeat).getSkat().addAll(tCards);
		oData.getSkat().clear();
		oData.getSkat().addAll(tCards);
	}

	private static boolean isValidDiscard(final CardList pCards, final CardList pHand, final boolean pJacks) {
		// E.g. the same card twice passes the size check, but the HashSet shrinks to one entry, so
		// it fails.
		if (pCards == null || pCards.size() != 2 || new HashSet<Card>(pCards).size() != 2 || !pHand.containsAll(pCards)) {
			return false;
		}
		for (final Card tCard : pCards) {
			if (tCard == null || (!pJacks && tCard.getRank() == Rank.JACK)) {
				return false;
			}
		}
		return true;
	}

	/** Makes the announcement fit the rules: hand as played, ouvert/schneider/schwarz only where allowed. */
	private GameAnnouncement normalize(final GameAnnouncement pAnnouncement, final boolean pHand) {
		GameType tType = pAnnouncement == null ? null : pAnnouncement.getGameType();
		// A missing announcement, or a type that cannot be announced, becomes grand.
		if (tType == null || tType == GameType.RAMSCH || tType == GameType.PASSED_IN) {
			tType = GameType.GRAND;
		}
		final boolean tNull = tType == GameType.NULL;
		final boolean tGiven = pAnnouncement != null;
		// Ouvert needs null or hand. Schwarz needs a hand game other than null and follows from
		// ouvert; schneider follows from schwarz. E.g. a grand with the skat taken, announced
		// ouvert and schneider, ends as a plain grand.
		final boolean tOuvert = tGiven && pAnnouncement.isOuvert() && (tNull || pHand);
		final boolean tSchwarz = !tNull && pHand && (tOuvert || (tGiven && pAnnouncement.isSchwarz()));
		final boolean tSchneider = !tNull && pHand && (tSchwarz || (tGiven && pAnnouncement.isSchneider()));
		final GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();
		tFactory.setGameType(tType);
		tFactory.setHand(pHand);
		tFactory.setOuvert(tOuvert);
		tFactory.setSchneider(tSchneider);
		tFactory.setSchwarz(tSchwarz);
		// Only a game with the skat taken records the discarded cards.
		if (!pHand) {
			tFactory.setDiscardedCards(oData.getSkat());
		}
		return tFactory.getAnnouncement();
	}

	private void announce(final Player pDeclarer, final GameAnnouncement pAnnouncement) {
		oData.setAnnouncement(pAnnouncement);
		for (final Player tSeat : Player.values()) {
			knowledge(tSeat).setGameType(pAnnouncement.getGameType());
		}
		oView.onSetGameAnnouncement(oTableName, pDeclarer, pAnnouncement);
	}

	/** All passed under PUB: grand hand if one wants it, else (schieber)ramsch. */
	private void ramsch() {
		// The type is set to ramsch first, so all knowledge says so while grand hand is offered.
		oData.setGameType(GameType.RAMSCH);
		oData.setRamschSkatOwner(oOptions.getRamschSkatOwner());
		for (final Player tSeat : Player.values()) {
			knowledge(tSeat).setGameType(GameType.RAMSCH);
		}
		setState(GameState.RAMSCH_GRAND_HAND_ANNOUNCING);
		if (oOptions.isRamschGrandHandPossible()) {
			// Seats are asked in ordinal order. The first to accept plays grand hand with the skat
			// untouched, and no pushing follows.
			for (final Player tSeat : Player.values()) {
				final boolean tGrandHand = player(tSeat).playGrandHand();
				oTable.checkPoint();
				if (tGrandHand) {
					oData.setDeclarer(tSeat);
					oView.onSetDeclarer(oTableName, tSeat);
					for (final Player tOther : Player.values()) {
						knowledge(tOther).setDeclarer(tSeat);
					}
					final GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();
					tFactory.setGameType(GameType.GRAND);
					tFactory.setHand(true);
					announce(tSeat, tFactory.getAnnouncement());
					return;
				}
			}
		}
		if (oOptions.isSchieberRamsch()) {
			setState(GameState.SCHIEBERAMSCH);
			// Each seat in turn may take the current skat, which holds what the previous seat
			// pushed, and push two cards back; jacks may be pushed only if the options allow.
			for (final Player tSeat : Player.values()) {
				oView.onSetActivePlayer(oTableName, tSeat);
				final AbstractObneTraPlayer tPlayer = player(tSeat);
				final boolean tLook = tPlayer.pickUpRamschSkat();
				oTable.checkPoint();
				if (tLook) {
					final CardList tSkatBefore = oData.getSkat().getImmutableCopy();
					oView.onSetSkat(oTableName, tSkatBefore);
					takeSkat(tSeat);
					CardList tPush = tPlayer.getCardsToPush();
					oTable.checkPoint();
					if (!isValidDiscard(tPush, oData.getPlayerCards(tSeat), oOptions.isSchieberRamschJacksInSkat())) {
						tPush = tSkatBefore;
					}
					putSkat(tSeat, tPush);
					if (tPlayer.isAIPlayer()) {
						oView.onSetDiscardedSkat(oTableName, tSeat, tSkatBefore, tPush.getImmutableCopy());
					}
				} else {
					// Not looking is recorded through addPush and shown as geschoben.
					oData.addPush();
					oView.onSetGeschoben(oTableName, tSeat);
				}
			}
		}
	}

	private void playTricks() {
		setState(GameState.TRICK_PLAYING);
		for (final Player tSeat : Player.values()) {
			player(tSeat).startGame();
		}
		final GameType tType = oData.getGameType();
		// Forehand leads the first trick; after that, the winner of each trick leads.
		Player tLead = Player.FOREHAND;
		for (int tNumber = 1; tNumber <= 10; tNumber++) {
			oView.onSetTrickNumber(oTableName, tNumber);
			final Trick tTrick = new Trick(tNumber, tLead);
			for (final Player tSeat : Player.values()) {
				knowledge(tSeat).setCurrentTrick(tTrick);
			}
			for (int i = 0; i < 3; i++) {
				final Player tSeat = tTrick.getNextPlayer();
				oView.onSetActivePlayer(oTableName, tSeat);
				final Card tCard = askCard(tSeat, tType, tTrick);
				// The card leaves the hand in oData and in the seat's knowledge, and every seat
				// records it as played before the next one is asked.
				oData.getPlayerCards(tSeat).remove(tCard);
				knowledge(tSeat).getOwnCards().remove(tCard);
				tTrick.addCard(tCard);
				for (final Player tOther : Player.values()) {
					knowledge(tOther).getPlayedCards().add(tCard);
				}
				oView.onPlayTrickCard(oTableName, tSeat, tCard);
			}
			// The winner index is counted from the leader: leader ordinal 1 with winner index 2
			// gives ordinal 0.
			tLead = Player.values()[(tLead.ordinal() + SkatRules.getWinnerIndex(tType, tTrick.getCardList())) % 3];
			tTrick.setTrickWinner(tLead);
			oData.addTrick(tTrick);
			for (final Player tSeat : Player.values()) {
				knowledge(tSeat).getCompletedTricks().add(tTrick);
			}
			oView.onSetPlayedTrick(oTableName, tTrick);
		}
	}

	/** Asks until the card is legal; an illegal card is shown as not allowed and asked again. */
	private Card askCard(final Player pSeat, final GameType pType, final Trick pTrick) {
		// Legality is checked against oData's hand, not the player's knowledge.
		final CardList tHand = oData.getPlayerCards(pSeat);
		// Each illegal card shows the message and the same player is asked again, with checkPoint
		// after every answer.
		while (true) {
			final Card tCard = player(pSeat).playCard();
			oTable.checkPoint();
			if (SkatRules.isCardAllowed(pType, pTrick.getFirstCard(), tHand, tCard)) {
				return tCard;
			}
			oView.onShowCardNotAllowedMessage(tCard);
		}
	}
}

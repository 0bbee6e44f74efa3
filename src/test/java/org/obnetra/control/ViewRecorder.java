/*
 * Serves as a SkatTable's ObneTraView through a dynamic proxy. invoke logs each callback and
 * follows every seat's hand from the deal through the skat exchange to each played card. It also
 * asserts by SkatRules that each card is legal and each trick winner right. The test helper sets
 * oTable and oJacksMayBePushed before the table runs, then reads oCalls, oSummaries, oHumanSeats
 * and oGeschoben afterwards, and games() cuts oCalls into one list per game. oType must hold the
 * real game type before trick play, either from the announcement or from the ramsch grand hand
 * state, or the card checks use the wrong rules.
 */
package org.obnetra.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.data.Trick;
import org.obnetra.gui.ObneTraView;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;
import org.obnetra.util.SkatRules;

/**
 * An ObneTraView that records the callbacks, follows the hands and checks each played card and
 * trick winner by the rules. After each game result it lets the series continue.
 */
class ViewRecorder implements InvocationHandler {

	/**
	 * Each callback's name, with a colon and the new state appended for callbacks whose name ends
	 * in State.
	 */
	final List<String> oCalls = Collections.synchronizedList(new ArrayList<String>());
	final List<GameSummary> oSummaries = new ArrayList<GameSummary>();
	/**
	 * Each seat's current cards as the recorder follows them, replaced at every deal.
	 */
	final Map<Player, CardList> oHands = new EnumMap<Player, CardList>(Player.class);
	final List<Player> oHumanSeats = new ArrayList<Player>();
	SkatTable oTable;
	GameState oState;
	GameType oType;
	Player oHumanSeat;
	Player oDeclarer;
	Player oActive;
	/**
	 * Cards of the running trick in play order; index 0 is the lead.
	 */
	CardList oTrick = new CardList();
	int oGeschoben;
	int oNotAllowed;
	/**
	 * The default lets any card be pushed; play() overwrites it from the options.
	 */
	boolean oJacksMayBePushed = true;

	ObneTraView view() {
		return (ObneTraView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ObneTraView.class }, this);
	}

	@Override
	public Object invoke(final Object pProxy, final Method pMethod, final Object[] a) {
		final String tName = pMethod.getName();
		// In every callback ending in State, a[1] is the state, so entries read like
		// onSetGameState:BIDDING.
		oCalls.add(tName.endsWith("State") ? tName + ":" + a[1] : tName);
		switch (tName) {
		case "onSetGameState":
			oState = (GameState) a[1];
			if (oState == GameState.GAME_START) {
				// Cleared at each game start so a game without declarer or announcement does not
				// keep the last game's values.
				oType = null;
				oDeclarer = null;
			} else if (oState == GameState.RAMSCH_GRAND_HAND_ANNOUNCING) {
				// This is the only place oType becomes RAMSCH, and the push and card checks below
				// depend on it.
				oType = GameType.RAMSCH;
			}
			break;
		case "onSetPositions":
			oHumanSeat = (Player) a[3];
			oHumanSeats.add(oHumanSeat);
			assertEquals(oHumanSeat.getLeftNeighbor(), a[1]);
			assertEquals(oHumanSeat.getRightNeighbor(), a[2]);
			break;
		case "onAddCards":
			oHands.put((Player) a[1], new CardList((CardList) a[2]));
			break;
		case "onSetDeclarer":
			oDeclarer = (Player) a[1];
			break;
		case "onSetGameAnnouncement":
			oType = ((GameAnnouncement) a[2]).getGameType();
			break;
		case "onSetDiscardedSkat":
			final CardList tBefore = (CardList) a[2];
			final CardList tDiscarded = (CardList) a[3];
			// With jacks barred from the schieberamsch skat, any discarded jack must already have
			// been in the skat the seat took.
			for (final Card tCard : tDiscarded) {
				assertTrue("jack pushed: " + tDiscarded, oJacksMayBePushed || oType != GameType.RAMSCH
						|| tCard.getRank() != org.obnetra.util.Rank.JACK || tBefore.contains(tCard));
			}
			// The seat takes the skat into its hand, must hold every discarded card, then gives
			// them up.
			oHands.get(a[1]).addAll(tBefore);
			assertTrue(oHands.get(a[1]).containsAll(tDiscarded));
			oHands.get(a[1]).removeAll(tDiscarded);
			break;
		case "onSetTrickNumber":
			oTrick = new CardList();
			break;
		case "onSetActivePlayer":
			oActive = (Player) a[1];
			break;
		case "onPlayTrickCard":
			final Card tCard = (Card) a[2];
			assertEquals(oActive, a[1]);
			// Checked before the card leaves the hand, since the rule needs the full hand and the
			// lead card, null for a trick's first card.
			assertTrue(tCard + " not allowed in " + oType + " " + oTrick + " " + oHands.get(a[1]),
					SkatRules.isCardAllowed(oType, oTrick.isEmpty() ? null : oTrick.get(0), oHands.get(a[1]), tCard));
			oHands.get(a[1]).remove(tCard);
			oTrick.add(tCard);
			break;
		case "onSetPlayedTrick":
			final Trick tTrick = (Trick) a[1];
			assertEquals(oTrick, tTrick.getCardList());
			// The winner's card must be the one at SkatRules' winner index in the recorded trick.
			assertEquals(tTrick.getCardOf(tTrick.getTrickWinner()), oTrick.get(SkatRules.getWinnerIndex(oType, oTrick)));
			break;
		case "onSetGeschoben":
			oGeschoben++;
			break;
		case "onShowCardNotAllowedMessage":
			oNotAllowed++;
			break;
		case "onAddGameResult":
			oSummaries.add((GameSummary) a[1]);
			// Continues the series from inside the callback, so oTable must be set by then.
			oTable.continueSeries();
			break;
		default:
		}
		answer(tName, a);
		// After the answer hook has run, callbacks returning boolean get false and all others get
		// null.
		return pMethod.getReturnType() == boolean.class ? Boolean.FALSE : null;
	}

	/** The app's listeners: answers the human's questions that a callback asks. */
	void answer(final String pName, final Object[] a) {
	}

	/** The calls of each game, from GAME_START to GAME_OVER. */
	List<List<String>> games() {
		final List<List<String>> tGames = new ArrayList<List<String>>();
		List<String> tGame = null;
		for (final String tCall : oCalls) {
			if (tCall.equals("onSetGameState:GAME_START")) {
				tGame = new ArrayList<String>();
				tGames.add(tGame);
			}
			// Calls outside a GAME_START to GAME_OVER span, such as series states, fall into no
			// game.
			if (tGame != null) {
				tGame.add(tCall);
			}
			if (tCall.equals("onSetGameState:GAME_OVER")) {
				tGame = null;
			}
		}
		return tGames;
	}
}

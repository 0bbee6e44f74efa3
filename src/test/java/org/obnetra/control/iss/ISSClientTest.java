/*
 * Drives an ISSClient against an ISS server started in-process on a free loopback port, playing
 * through the client as a human would. The view is a proxy that queues every callback. The test
 * thread takes them in order with next and await and answers them in play, which tracks seat,
 * hand, lead card, game type and result. setUp starts the server by reflection and builds the
 * client, and openTable logs in, seats two robots and readies the table. tearDown logs out, then
 * closes the client and the server.
 */
package org.obnetra.control.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.data.iss.TablePanelStatus;
import org.obnetra.gui.ObneTraView;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;
import org.obnetra.util.Rank;
import org.obnetra.util.SkatRules;

/**
 * The ISS client against the stand-in server (stubs/iss, a source root of the build) on a loopback
 * port (the server is on the test class path).
 */
public class ISSClientTest {

	/**
	 * Loaded by name, so this class compiles without the server type, which must be on the test
	 * class path.
	 */
	private static final String SERVER = "org.obnetra.stub.iss.StandInISSServer";

	/** One callback the client made. */
	static final class Call {
		final String oName;
		final Object[] a;

		Call(final String pName, final Object[] pArgs) {
			oName = pName;
			// A proxy passes null for methods without arguments, so an empty array takes its place
			// and a can always be indexed.
			a = pArgs == null ? new Object[0] : pArgs;
		}
	}

	/**
	 * Hands each callback from the client over to the test thread, which blocks on it in next.
	 */
	private final BlockingQueue<Call> oCalls = new LinkedBlockingQueue<Call>();
	private final ObneTraView oView = (ObneTraView) Proxy.newProxyInstance(ObneTraView.class.getClassLoader(),
			new Class<?>[] { ObneTraView.class }, (p, m, a) -> {
				if (m.getDeclaringClass() == Object.class) {
					// Object's methods are answered here and never queued: equals by identity,
					// hashCode as 0, anything else as the text view.
					return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "view";
				}
				oCalls.add(new Call(m.getName(), a));
				return m.getReturnType() == boolean.class ? false : null;
			});
	private Object oServer;
	private int oPort;
	private ISSClient oClient;

	// what the test player knows of the running game
	private Player oMe;
	private GameState oState;
	private final CardList oHand = new CardList();
	private GameType oType;
	private Card oFirst;
	private boolean oDeclarer;
	private GameSummary oSummary;
	/**
	 * Games played per lobby player, by name, taken from the lobby updates that play sees.
	 */
	private final Map<String, Long> oLobbyGames = new HashMap<String, Long>();

	@Before
	public void setUp() throws Exception {
		final Class<?> tServer = Class.forName(SERVER);
		// Port 0 lets the server choose a free port, which getPort then reports.
		oServer = tServer.getConstructor(int.class).newInstance(0);
		tServer.getMethod("start").invoke(oServer);
		oPort = (Integer) tServer.getMethod("getPort").invoke(oServer);
		oClient = new ISSClient(oView);
	}

	@After
	public void tearDown() throws Exception {
		// Runs only when setUp got as far as creating the server; the client logs out and closes
		// before the server goes down.
		if (oServer != null) {
			oClient.logout();
			oClient.close();
			oServer.getClass().getMethod("close").invoke(oServer);
		}
	}

	/** The games the server counted for a player (getGames) or a table (getTableGames). */
	private long count(final String pMethod, final String pName) throws Exception {
		return ((Number) oServer.getClass().getMethod(pMethod, String.class).invoke(oServer, pName)).longValue();
	}

	private Call next() throws InterruptedException {
		// Waits up to 20 seconds for the next callback and fails the test if none comes.
		final Call tCall = oCalls.poll(20, TimeUnit.SECONDS);
		assertNotNull("no callback from the client", tCall);
		return tCall;
	}

	private Call await(final String pName) throws InterruptedException {
		// Drops every callback before the wanted one, so nothing that play would track is seen in
		// between.
		for (Call tCall = next();; tCall = next()) {
			if (tCall.oName.equals(pName)) {
				return tCall;
			}
		}
	}

	/** Logs in, creates a table, invites two robots (seated and ready) and sends ready. */
	private String openTable(final String pName) throws Exception {
		oClient.connect("127.0.0.1", oPort);
		assertTrue(oClient.login(pName, "secret"));
		oClient.start();
		// Waits until a lobby update names the second robot invited below.
		while (!"zoot".equals(await("onUpdateISSLobbyPlayerList").a[0])) {
			// the lobby lists the robots
		}
		oClient.createTable();
		final Call tCreated = await("onCreateISSTable");
		assertEquals(pName, tCreated.a[1]);
		final String tTable = (String) tCreated.a[0];
		oClient.invite(tTable, Arrays.asList("kermit", "zoot"));
		// Waits for three seats with both robots ready and this player not yet ready, then sends
		// ready.
		for (boolean tReady = false; !tReady;) {
			final TablePanelStatus tStatus = (TablePanelStatus) await("onUpdateISSTable").a[1];
			tReady = tStatus.getPlayerInformations().size() == 3 && tStatus.getPlayerInformation("kermit").isReadyToPlay()
					&& tStatus.getPlayerInformation("zoot").isReadyToPlay()
					&& !tStatus.getPlayerInformation(pName).isReadyToPlay();
		}
		oClient.ready(tTable);
		return tTable;
	}

	/**
	 * Answers the client's callbacks as a player would (bids up to pLimit, as declarer takes the
	 * skat or plays hand, legal cards) until pStop is called, or to the game's end (returns null).
	 */
	private Call play(final int pLimit, final boolean pHand, final String pStop) throws InterruptedException {
		oSummary = null;
		for (;;) {
			final Call c = next();
			// The stop call is returned before it is handled, so the caller answers it; a null
			// pStop never matches, and play then runs to GAME_OVER.
			if (c.oName.equals(pStop)) {
				return c;
			}
			switch (c.oName) {
			case "onSetPositions":
				oMe = (Player) c.a[3];
				oHand.clear();
				oDeclarer = false;
				break;
			case "onSetGameState":
				oState = (GameState) c.a[1];
				// As declarer, this player either announces grand hand at once or takes the skat,
				// which brings onSetSkat.
				if (oState == GameState.PICKING_UP_SKAT && oDeclarer) {
					if (pHand) {
						oClient.announce(ISSClient.announcement("GRAND", "h", null));
					} else {
						oClient.takeSkat();
					}
				}
				if (oState == GameState.GAME_OVER) {
					assertNotNull("the result comes before GAME_OVER", oSummary);
					return null;
				}
				break;
			case "onAddCards":
				if (c.a[1] == oMe) {
					oHand.addAll((CardList) c.a[2]);
				} else {
					// Only this player's cards are dealt to it; the other seats' lists arrive
					// empty.
					assertTrue("the opponents' cards stay hidden", ((CardList) c.a[2]).isEmpty());
				}
				break;
			case "onSetBidValueToMake":
			case "onSetBidValueToHold":
				// Passes on any value above pLimit. With 30, an ask of 33 passes, while 30 is bid
				// or held depending on whether the callback asks to make or to hold.
				if ((Integer) c.a[1] > pLimit) {
					oClient.pass();
				} else if (c.oName.endsWith("Make")) {
					oClient.bid();
				} else {
					oClient.hold();
				}
				break;
			case "onSetDeclarer":
				oDeclarer = c.a[1] == oMe;
				break;
			case "onSetSkat":
				oHand.addAll((CardList) c.a[1]);
				final CardList tDiscard = new CardList();
				// Discards the first two non-jacks; twelve cards hold at most four jacks, so two
				// are always found.
				for (final Card tCard : oHand) {
					if (tCard.getRank() != Rank.JACK && tDiscard.size() < 2) {
						tDiscard.add(tCard);
					}
				}
				oHand.removeAll(tDiscard);
				oClient.announce(ISSClient.announcement("GRAND", "-", tDiscard));
				break;
			case "onSetGameAnnouncement":
				oType = ((GameAnnouncement) c.a[2]).getGameType();
				break;
			case "onClearTrickCards":
				oFirst = null;
				break;
			case "onPlayTrickCard":
				// The first card after the table is cleared is the lead used in the rule check.
				oFirst = oFirst == null ? (Card) c.a[2] : oFirst;
				oHand.remove(c.a[2]);
				break;
			case "onSetActivePlayer":
				// On this player's turn in trick play, plays the first card SkatRules allows for
				// the type, lead and hand.
				if (oState == GameState.TRICK_PLAYING && c.a[1] == oMe) {
					oClient.playCard(SkatRules.getAllowedCards(oType, oFirst, oHand).get(0));
				}
				break;
			case "onAddGameResult":
				oSummary = (GameSummary) c.a[1];
				break;
			case "onUpdateISSLobbyPlayerList":
				oLobbyGames.put((String) c.a[0], (Long) c.a[2]);
				break;
			case "onShowErrorMessage":
				fail("error from the server: " + c.a[1]);
				break;
			default:
				break;
			}
		}
	}

	@Test(timeout = 120000)
	public void playsGamesAgainstTwoRobots() throws Exception {
		final String tTable = openTable("anna");
		// Bids up to 30 and, if declarer, takes the skat and plays grand.
		play(30, false, null);
		// If this player declared, the game must be the grand that play announces.
		assertTrue(oSummary.getGameType() == GameType.GRAND || oSummary.getDeclarer() != oMe);
		if (oSummary.getGameType() != GameType.PASSED_IN) {
			assertEquals(10, oSummary.getTricks().size());
			int tPoints = 0;
			for (final Player tSeat : Player.values()) {
				tPoints += oSummary.getPlayerPoints(tSeat);
			}
			assertEquals(120, tPoints);
		}
		assertEquals(1, count("getTableGames", tTable));
		// the next game starts after ready, seated as a hand player
		oClient.ready(tTable);
		// Second game: bids only to 18 and declares hand.
		play(18, true, null);
		assertEquals(2, count("getTableGames", tTable));
		assertEquals(2, count("getGames", "anna"));
		assertEquals(2, count("getGames", "kermit"));
		// The lobby update seen during play reports two games for this player.
		assertEquals(Long.valueOf(2), oLobbyGames.get("anna"));
		oClient.leaveTable(tTable);
		assertEquals(tTable, await("onRemoveFromISSLobbyTableList").a[0]);
	}

	@Test(timeout = 60000)
	public void illegalCardComesBackAsError() throws Exception {
		openTable("bert");
		// bidding up to 30 makes sure the game is played (nobody passes it in)
		for (Call c = play(30, true, "onSetActivePlayer");; c = play(30, true, "onSetActivePlayer")) {
			if (oState == GameState.TRICK_PLAYING && c.a[1] == oMe) {
				break;
			}
		}
		Card tWrong = null;
		// Takes the last card in Card order that this player does not hold; a hand of at most ten
		// cards leaves plenty.
		for (final Card tCard : Card.values()) {
			if (!oHand.contains(tCard)) {
				tWrong = tCard;
			}
		}
		oClient.playCard(tWrong);
		final Call tError = play(30, true, "onShowErrorMessage");
		// The server names the rejected card by its enum name.
		assertEquals("This card is not allowed. (" + tWrong.name() + ")", tError.a[1]);
		final Card tRight = SkatRules.getAllowedCards(oType, oFirst, oHand).get(0);
		oClient.playCard(tRight);
		// Waits for this player's card on the table, which must be the legal one.
		for (Call c = play(30, true, "onPlayTrickCard");; c = play(30, true, "onPlayTrickCard")) {
			if (c.a[1] == oMe) {
				assertEquals(tRight, c.a[2]);
				break;
			}
		}
	}

	@Test(timeout = 30000)
	public void refusedConnectionThrows() throws Exception {
		final int tPort;
		// Binds a free loopback port and closes it again, so the port number most likely has
		// nothing listening.
		try (ServerSocket tSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			tPort = tSocket.getLocalPort();
		}
		try {
			new ISSClient(oView).connect("127.0.0.1", tPort);
			fail("connected to a closed port");
		} catch (final IOException e) {
			assertFalse(oClient.isConnected());
		}
	}
}

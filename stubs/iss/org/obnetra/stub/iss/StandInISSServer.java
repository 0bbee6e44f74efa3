package org.obnetra.stub.iss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obnetra.control.ObneTraMaster;
import org.obnetra.control.SkatTable;
import org.obnetra.control.iss.ISSClient;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.ObneTraOptions;
import org.obnetra.data.SkatTableOptions;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.data.Trick;
import org.obnetra.gui.ObneTraView;
import org.obnetra.gui.action.ObneTraAction;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.gui.human.AbstractHumanObneTraPlayer;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.player.PlayerType;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;
import org.obnetra.util.SkatRules;

/**
 * A STAND-IN FOR THE ISS GAME SERVER (the internet skat server the app plays online on), for
 * running the app's online play on this machine. It listens on a loopback port only and serves the
 * line protocol written down in {@link ISSClient}: a lobby of clients and robots, tables, invitations,
 * ready signals, and real games played by the project's own engine ({@link SkatTable}). The robots are
 * the names of PlayerAdapter.AIPLAYERNAMES; an invited robot takes the seat and is ready, and plays as
 * a computer player ({@link ObneTraMaster#createComputerPlayer}). A connected client sits as a
 * {@link Remote} player that asks it through the protocol and waits for its answer. A game starts
 * when the three seats are ready; the next one when they are ready again. The server checks the
 * clients' moves (an illegal card gets "This card is not allowed. (XX)"), sends each game's record
 * and counts the games per table and per player (the strength shown is the mean Seeger-Fabian score).
 * Resigning and showing the cards are shown to the others; the game is played on. A player who
 * leaves ends the running game. Rules: ISPA (no ramsch, contra or bock).
 *
 * <pre>mvn -q test-compile && java -cp target/classes:target/test-classes org.obnetra.stub.iss.StandInISSServer 8000</pre>
 */
public class StandInISSServer {

	/** The robots: the same names as de.sytevel.games.obnetra.helper.PlayerAdapter.AIPLAYERNAMES. */
	public static final String[] ROBOTS = { "xskat", "kermit", "theCount", "bernie", "zoot" };
	/** Games a table's series may have (the series goes on while all are ready). */
	static final int SERIES_GAMES = 1000;
	/** Thinking seconds per player and game (shown, not enforced). */
	static final double GAME_SECONDS = 300;

	private final ServerSocket oServer;
	private final Map<String, Conn> oClients = new LinkedHashMap<String, Conn>();
	private final Map<String, String> oPasswords = new HashMap<String, String>();
	private final Map<String, long[]> oStats = new HashMap<String, long[]>(); // games, score
	private final Map<String, Table> oTables = new LinkedHashMap<String, Table>();
	private int oTableCount;

	public static void main(final String[] pArgs) throws IOException {
		// the ISS plays by the international rules: no ramsch
		ObneTraOptions.instance().setRules(SkatTableOptions.RuleSet.ISPA);
		ObneTraOptions.instance().setPlayRamsch(false);
		final StandInISSServer tServer = new StandInISSServer(pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 8000);
		System.out.println("Stand-in ISS server on 127.0.0.1:" + tServer.getPort());
		tServer.serve();
	}

	/** Binds the port on the loopback address (0 = any free port). */
	public StandInISSServer(final int pPort) throws IOException {
		oServer = new ServerSocket(pPort, 50, InetAddress.getLoopbackAddress());
		for (final String tRobot : ROBOTS) {
			oStats.put(tRobot, new long[2]);
		}
	}

	public int getPort() {
		return oServer.getLocalPort();
	}

	/** Serves on a daemon thread. */
	public StandInISSServer start() {
		final Thread tThread = new Thread(this::serve, "ISS stand-in");
		tThread.setDaemon(true);
		tThread.start();
		return this;
	}

	/** Accepts connections until {@link #close()}. */
	public void serve() {
		while (!oServer.isClosed()) {
			try {
				final Conn tConn = new Conn(oServer.accept());
				final Thread tThread = new Thread(tConn, "ISS stand-in client");
				tThread.setDaemon(true);
				tThread.start();
			} catch (final IOException e) {
				// closed
			}
		}
	}

	public void close() throws IOException {
		oServer.close();
		synchronized (this) {
			for (final Table tTable : oTables.values()) {
				tTable.stop();
			}
			for (final Conn tConn : new ArrayList<Conn>(oClients.values())) {
				tConn.close();
			}
		}
	}

	/** Games counted for a player (client or robot). */
	public synchronized long getGames(final String pName) {
		final long[] tStats = oStats.get(pName);
		return tStats == null ? 0 : tStats[0];
	}

	/** Games counted for a table (0 if there is no such table). */
	public synchronized int getTableGames(final String pTable) {
		final Table tTable = oTables.get(pTable);
		return tTable == null ? 0 : tTable.oGames;
	}

	static boolean isRobot(final String pName) {
		return Arrays.asList(ROBOTS).contains(pName);
	}

	// ---- lobby ----

	private void broadcast(final String pLine) {
		for (final Conn tConn : oClients.values()) {
			tConn.send(pLine);
		}
	}

	private String clientLine(final String pName) {
		final long[] tStats = oStats.get(pName);
		final double tStrength = tStats[0] == 0 ? 0 : Math.round(10.0 * tStats[1] / tStats[0]) / 10.0;
		return "client + " + pName + " " + (isRobot(pName) ? "de" : "en") + " " + tStats[0] + " " + tStrength;
	}

	private String tableLine(final Table pTable) {
		final StringBuilder tLine = new StringBuilder("table + ").append(pTable.oName).append(" 3 ").append(pTable.oGames);
		for (final String tName : pTable.oSeats) {
			tLine.append(' ').append(tName == null ? "." : tName);
		}
		return tLine.toString();
	}

	private synchronized void handle(final Conn pConn, final String[] w) {
		if (pConn.oName == null) {
			login(pConn, w);
			return;
		}
		final Table tTable = w.length > 1 ? oTables.get(w[1]) : null;
		final Table tOwn = tableOf(pConn.oName);
		switch (w[0]) {
		case "logout":
			pConn.close();
			break;
		case "create":
			if (leaveOld(pConn, tOwn)) {
				final Table tNew = new Table(String.valueOf(++oTableCount));
				oTables.put(tNew.oName, tNew);
				tNew.oSeats[0] = pConn.oName;
				broadcast(tableLine(tNew));
				broadcast("created " + tNew.oName + " " + pConn.oName);
				tNew.sendStatus(null);
			}
			break;
		case "join":
		case "answer":
			if (w[0].equals("answer") && !pConn.oInvitations.remove(w[1])) {
				pConn.send("error No invitation to table " + w[1]);
			} else if (w[0].equals("answer") && !"true".equals(w[2])) {
				break;
			} else if (tTable == tOwn) {
				tTable.sendStatus(null);
			} else if (tTable == null) {
				pConn.send("error _Table");
			} else if (tTable.oSkatTable != null) {
				pConn.send("error _Game_underway");
			} else if (tTable.freeSeat() < 0) {
				pConn.send("error _Table");
			} else if (leaveOld(pConn, tOwn)) {
				tTable.seat(pConn.oName, false);
			}
			break;
		case "leave":
			if (tTable != null && tTable == tOwn) {
				tTable.leave(pConn.oName);
			}
			break;
		case "invite":
			if (tTable == null || tTable != tOwn) {
				pConn.send("error Invitation failed: not at table " + w[1]);
			} else if (tTable.oSkatTable != null) {
				pConn.send("error _not_allowed_when_playing");
			} else {
				for (int i = 2; i < w.length; i++) {
					invite(pConn, tTable, w[i]);
				}
			}
			break;
		case "ready":
			if (tTable != null && tTable == tOwn) {
				tTable.ready(pConn.oName);
			}
			break;
		default:
			if (tTable == null || tTable != tOwn || tTable.oGame == null || tTable.oGame.seatOf(pConn.oName) == null) {
				pConn.send("error No game for " + w[0]);
			} else {
				tTable.move(pConn, w);
			}
			break;
		}
	}

	private void login(final Conn pConn, final String[] w) {
		if (w.length < 2 || !w[0].equals("login")) {
			pConn.send("login error Please log in: login NAME PASSWORD");
		} else if (isRobot(w[1]) || oClients.containsKey(w[1])) {
			pConn.send("login error The name " + w[1] + " is in use");
		} else if (oPasswords.containsKey(w[1]) && !oPasswords.get(w[1]).equals(w.length > 2 ? w[2] : "")) {
			pConn.send("login error Wrong password for " + w[1]);
		} else {
			pConn.oName = w[1];
			oPasswords.put(w[1], w.length > 2 ? w[2] : "");
			oStats.putIfAbsent(w[1], new long[2]);
			oClients.put(w[1], pConn);
			pConn.send("login ok " + w[1]);
			broadcast(clientLine(w[1]));
			for (final String tName : ROBOTS) {
				pConn.send(clientLine(tName));
			}
			for (final String tName : oClients.keySet()) {
				if (!tName.equals(w[1])) {
					pConn.send(clientLine(tName));
				}
			}
			for (final Table tTable : oTables.values()) {
				pConn.send(tableLine(tTable));
			}
		}
	}

	/** Leaves the table the client sits at, unless a game runs there. */
	private boolean leaveOld(final Conn pConn, final Table pOwn) {
		if (pOwn != null && pOwn.oSkatTable != null) {
			pConn.send("error _not_allowed_when_playing");
			return false;
		}
		if (pOwn != null) {
			pOwn.leave(pConn.oName);
		}
		return true;
	}

	private void invite(final Conn pConn, final Table pTable, final String pName) {
		if (pTable.freeSeat() < 0 || Arrays.asList(pTable.oSeats).contains(pName)) {
			pConn.send("error Invitation failed: " + pName);
		} else if (isRobot(pName)) {
			pTable.seat(pName, true);
		} else if (oClients.containsKey(pName)) {
			oClients.get(pName).oInvitations.add(pTable.oName);
			oClients.get(pName).send("invite " + pTable.oName + " " + pConn.oName);
		} else {
			pConn.send("error Invitation failed: " + pName);
		}
	}

	private Table tableOf(final String pName) {
		for (final Table tTable : oTables.values()) {
			if (Arrays.asList(tTable.oSeats).contains(pName)) {
				return tTable;
			}
		}
		return null;
	}

	private synchronized void disconnected(final Conn pConn) {
		if (pConn.oName != null && oClients.get(pConn.oName) == pConn) {
			final Table tOwn = tableOf(pConn.oName);
			if (tOwn != null) {
				tOwn.leave(pConn.oName);
			}
			oClients.remove(pConn.oName);
			broadcast("client - " + pConn.oName);
		}
	}

	/** One connection: reads the client's lines. */
	private class Conn implements Runnable {
		private final Socket oSocket;
		private final Writer oOut;
		private final List<String> oInvitations = new ArrayList<String>();
		private String oName;

		Conn(final Socket pSocket) throws IOException {
			oSocket = pSocket;
			oOut = new OutputStreamWriter(pSocket.getOutputStream(), StandardCharsets.UTF_8);
		}

		@Override
		public void run() {
			try {
				final BufferedReader tIn = new BufferedReader(new InputStreamReader(oSocket.getInputStream(), StandardCharsets.UTF_8));
				for (String tLine = tIn.readLine(); tLine != null; tLine = tIn.readLine()) {
					if (!tLine.trim().isEmpty()) {
						try {
							handle(this, tLine.trim().split(" +"));
						} catch (final RuntimeException e) {
							send("error Bad line: " + tLine);
						}
					}
				}
			} catch (final IOException e) {
				// gone
			} finally {
				disconnected(this);
				close();
			}
		}

		synchronized void send(final String pLine) {
			try {
				oOut.write(pLine + "\n");
				oOut.flush();
			} catch (final IOException e) {
				close();
			}
		}

		void close() {
			try {
				oSocket.close();
			} catch (final IOException e) {
				// closed
			}
		}
	}

	// ---- tables and games ----

	private class Table {
		private final String oName;
		private final String[] oSeats = new String[3];
		private final boolean[] oReady = new boolean[3];
		private int oGames;
		private SkatTable oSkatTable;
		/** The series' players in the order given to the engine (com1, com2, third), by name. */
		private final Map<String, AbstractObneTraPlayer> oPlayers = new LinkedHashMap<String, AbstractObneTraPlayer>();
		private boolean oAwaitContinue;
		private Game oGame;

		Table(final String pName) {
			oName = pName;
		}

		int freeSeat() {
			return Arrays.asList(oSeats).indexOf(null);
		}

		void seat(final String pName, final boolean pReady) {
			final int tSeat = freeSeat();
			oSeats[tSeat] = pName;
			oReady[tSeat] = pReady;
			broadcast(tableLine(this));
			sendStatus(null);
		}

		/** Sends the table's status to its clients; pLeft (not seated any more) is shown as left. */
		void sendStatus(final String pLeft) {
			final StringBuilder tLine = new StringBuilder("status ").append(oName);
			for (int i = 0; i < 3; i++) {
				if (oSeats[i] != null) {
					tLine.append(' ').append(oSeats[i]).append(oReady[i] ? " 1 0" : " 0 0");
				}
			}
			sendTable(pLeft == null ? tLine.toString() : tLine.append(' ').append(pLeft).append(" 0 1").toString());
		}

		void sendTable(final String pLine) {
			for (final String tName : oSeats) {
				if (tName != null && oClients.containsKey(tName)) {
					oClients.get(tName).send(pLine);
				}
			}
		}

		void sendGame(final String pEvent) {
			sendTable("game " + oName + " " + pEvent);
		}

		/** A game event for the table's clients other than pName (e.g. the declarer's open cards). */
		void sendOthers(final String pName, final String pEvent) {
			for (final String tName : oSeats) {
				if (tName != null && !tName.equals(pName)) {
					sendTo(tName, pEvent);
				}
			}
		}

		void sendTo(final String pName, final String pEvent) {
			if (pName != null && oClients.containsKey(pName)) {
				oClients.get(pName).send("game " + oName + " " + pEvent);
			}
		}

		void leave(final String pName) {
			final int tSeat = Arrays.asList(oSeats).indexOf(pName);
			stop();
			oSeats[tSeat] = null;
			oReady[tSeat] = false;
			sendStatus(pName);
			boolean tClients = false;
			for (final String tName : oSeats) {
				tClients |= tName != null && !isRobot(tName);
			}
			if (tClients) {
				broadcast(tableLine(this));
			} else {
				oTables.remove(oName);
				broadcast("table - " + oName);
			}
		}

		/** Ends a running series; waiting clients' players are released by the engine. */
		void stop() {
			if (oSkatTable != null) {
				oSkatTable.endSeries();
				for (final AbstractObneTraPlayer tPlayer : oPlayers.values()) {
					if (tPlayer instanceof Remote) {
						((Remote) tPlayer).oGone = true;
						((Remote) tPlayer).cancelWaiting();
					}
				}
				oSkatTable = null;
				oGame = null;
			}
		}

		void ready(final String pName) {
			oReady[Arrays.asList(oSeats).indexOf(pName)] = true;
			sendStatus(null);
			if (freeSeat() >= 0 || !(oReady[0] && oReady[1] && oReady[2])) {
				return;
			}
			if (oSkatTable == null) {
				oPlayers.clear();
				for (final int i : new int[] { 1, 2, 0 }) {
					oPlayers.put(oSeats[i], isRobot(oSeats[i]) ? ObneTraMaster.createComputerPlayer(PlayerType.ALGORITHMIC)
							: new Remote(this, oSeats[i]));
				}
				final Game tGame = new Game(this);
				final ObneTraView tView = (ObneTraView) Proxy.newProxyInstance(ObneTraView.class.getClassLoader(),
						new Class<?>[] { ObneTraView.class }, tGame);
				// not ObneTraMaster.createSkatTable: these tables must not become the active table of an
				// app in the same process
				final SkatTable tSkatTable = new SkatTable(oName, tView, new ArrayList<AbstractObneTraPlayer>(oPlayers.values()),
						SERIES_GAMES);
				oSkatTable = tSkatTable;
				oGame = tGame;
				tGame.oSkatTable = tSkatTable;
				final Thread tThread = new Thread(tSkatTable::run, "ISS stand-in table " + oName);
				tThread.setDaemon(true);
				tThread.start();
			} else if (oAwaitContinue) {
				oAwaitContinue = false;
				oSkatTable.continueSeries();
			}
		}

		/** A game move of a client (checked here, then given to its player). */
		void move(final Conn pConn, final String[] w) {
			final Game g = oGame;
			final Player tSeat = g.seatOf(pConn.oName); // not null: checked by the caller
			final Remote tPlayer = (Remote) oPlayers.get(pConn.oName);
			final boolean tDeclarer = tSeat != null && tSeat == g.oDeclarer;
			switch (w[0]) {
			case "bid":
			case "hold":
			case "pass":
				if (tPlayer.oAsked == 0 || (!w[0].equals("pass") && Integer.parseInt(w[2]) != tPlayer.oAsked)) {
					pConn.send("error Bid not allowed. (" + (w.length > 2 ? w[2] : "") + ")");
				} else {
					tPlayer.oAsked = 0;
					// bid and hold both answer the question asked
					tPlayer.actionPerformed(new ObneTraActionEvent(w[0].equals("pass") ? ObneTraAction.PASS_BID
							: tPlayer.oHoldAsked ? ObneTraAction.HOLD_BID : ObneTraAction.MAKE_BID));
				}
				break;
			case "skat":
				if (tDeclarer && g.oState == GameState.PICKING_UP_SKAT && !g.oSkatTaken) {
					g.oSkatTaken = true;
					tPlayer.actionPerformed(new ObneTraActionEvent(ObneTraAction.PICK_UP_SKAT));
				} else {
					pConn.send("error _not_allowed_when_playing");
				}
				break;
			case "announce":
				final GameAnnouncement tAnn = announcement(g, tSeat, w);
				if (!tDeclarer || g.oState != GameState.PICKING_UP_SKAT || g.oAnnounced || tAnn == null) {
					pConn.send("error Announcement not allowed. (" + String.join(" ", Arrays.copyOfRange(w, 2, w.length)) + ")");
				} else {
					g.oAnnounced = true;
					tPlayer.actionPerformed(new ObneTraActionEvent(ObneTraAction.ANNOUNCE_GAME, tAnn));
				}
				break;
			case "card":
				final Card tCard = Arrays.stream(Card.values()).filter(c -> c.name().equals(w[2])).findFirst().orElse(null);
				if (g.oState != GameState.TRICK_PLAYING || g.oActive != tSeat || g.oPlayed
						|| !SkatRules.isCardAllowed(g.oType, g.oTrick.isEmpty() ? null : g.oTrick.get(0), g.oHands.get(tSeat), tCard)) {
					pConn.send("error This card is not allowed. (" + w[2] + ")");
				} else {
					g.oPlayed = true;
					tPlayer.actionPerformed(new ObneTraActionEvent(ObneTraAction.PLAY_CARD, tCard));
				}
				break;
			case "resign":
				sendGame("resign " + tSeat);
				break;
			case "show":
				if (tDeclarer && g.oState == GameState.TRICK_PLAYING) {
					sendOthers(pConn.oName, "ouvert " + tSeat + g.cards(g.oHands.get(tSeat), false));
				} else {
					pConn.send("error _not_allowed_when_playing");
				}
				break;
			default:
				pConn.send("error Unknown request " + w[0]);
				break;
			}
		}

		/**
		 * The announcement of a line, or null if its type or discard is wrong (two cards of the hand
		 * after taking the skat, none for hand). Flags the rules don't allow are dropped by the
		 * engine, which sends the game as it is played.
		 */
		private GameAnnouncement announcement(final Game g, final Player pSeat, final String[] w) {
			try {
				final GameType tType = GameType.valueOf(w[2]);
				final boolean tHand = !g.oSkatTaken; // a game without taking the skat is a hand game
				final CardList tDiscard = new CardList();
				for (int i = 4; i < w.length; i++) {
					tDiscard.add(Card.valueOf(w[i]));
				}
				final boolean tOk = tType.ordinal() <= GameType.NULL.ordinal() && tDiscard.size() == (tHand ? 0 : 2)
						&& g.oHands.get(pSeat).containsAll(tDiscard) && (tHand || tDiscard.get(0) != tDiscard.get(1));
				return tOk ? ISSClient.announcement(w[2], w[3] + (tHand ? "h" : ""), tHand ? null : tDiscard) : null;
			} catch (final RuntimeException e) {
				return null;
			}
		}
	}

	/** A connected client at the engine's table: asks the client and waits for the answer. */
	private class Remote extends AbstractHumanObneTraPlayer {
		private final Table oTable;
		private final String oName;
		private volatile int oAsked;
		private volatile boolean oHoldAsked;
		private volatile boolean oGone;

		Remote(final Table pTable, final String pName) {
			oTable = pTable;
			oName = pName;
		}

		private void ask(final String pQuestion, final int pValue) {
			synchronized (StandInISSServer.this) {
				if (!oGone) {
					oAsked = pValue;
					oHoldAsked = pQuestion.equals("holdask");
					oTable.sendTo(oName, pQuestion + " " + pValue);
				}
			}
		}

		@Override
		public int bidMore(final int pValue) {
			ask("bidask", pValue);
			return super.bidMore(pValue);
		}

		@Override
		public boolean holdBid(final int pValue) {
			ask("holdask", pValue);
			return super.holdBid(pValue);
		}

		/** Online play has no ramsch (ISPA); should the process' options ask for it, no grand hand. */
		@Override
		public boolean playGrandHand() {
			return false;
		}

		/** ... and the skat is pushed without looking. */
		@Override
		public boolean pickUpRamschSkat() {
			return false;
		}
	}

	/**
	 * The engine's view of one table's series: turns its callbacks into the game lines for the
	 * table's clients, keeps what the server checks moves against and counts the results.
	 */
	private class Game implements InvocationHandler {
		private final Table oTable;
		private SkatTable oSkatTable;
		private final String[] oNames = new String[3];
		private final Map<Player, CardList> oHands = new EnumMap<Player, CardList>(Player.class);
		private final Map<Player, CardList> oDealt = new EnumMap<Player, CardList>(Player.class);
		private final double[] oUsed = new double[3];
		private final List<Card> oTrick = new ArrayList<Card>();
		private GameState oState = GameState.GAME_START;
		private GameType oType;
		private Player oDeclarer;
		private Player oActive;
		private CardList oDiscard;
		private boolean oSkatTaken;
		private boolean oAnnounced;
		private boolean oPlayed;
		private int oBid;
		private int oTrickNumber = -1;
		private boolean oTrickSent;
		private long oTurnStart;

		Game(final Table pTable) {
			oTable = pTable;
		}

		Player seatOf(final String pName) {
			final int i = Arrays.asList(oNames).indexOf(pName);
			return i < 0 ? null : Player.values()[i];
		}

		String cards(final List<Card> pCards, final boolean pHidden) {
			final StringBuilder tWords = new StringBuilder();
			for (final Card tCard : pCards) {
				tWords.append(' ').append(pHidden ? "??" : tCard.name());
			}
			return tWords.toString();
		}

		@Override
		public Object invoke(final Object pProxy, final Method pMethod, final Object[] a) {
			if (pMethod.getDeclaringClass() == Object.class) {
				return pMethod.getName().equals("equals") ? pProxy == a[0]
						: pMethod.getName().equals("hashCode") ? System.identityHashCode(pProxy) : "ISS stand-in view";
			}
			synchronized (StandInISSServer.this) {
				// callbacks of a series that was ended (or not started yet) are dropped
				if (oSkatTable != null && oTable.oSkatTable == oSkatTable) {
					on(pMethod.getName(), a == null ? new Object[0] : a);
				}
			}
			return pMethod.getReturnType() == boolean.class ? false : null;
		}

		private void on(final String pName, final Object[] a) {
			final Table t = oTable;
			switch (pName) {
			case "onSetGameState":
				oState = (GameState) a[1];
				if (oState == GameState.GAME_START) {
					oHands.clear();
					oDealt.clear();
					oTrick.clear();
					Arrays.fill(oUsed, 0);
					oType = null;
					oDeclarer = null;
					oDiscard = null;
					oSkatTaken = oAnnounced = oPlayed = false;
					oBid = 0;
					oTrickNumber = -1;
				} else {
					t.sendGame("state " + oState);
				}
				break;
			case "onSetPositions":
				final List<String> tOrder = new ArrayList<String>(t.oPlayers.keySet());
				for (int i = 0; i < 3; i++) {
					oNames[((Player) a[i + 1]).ordinal()] = tOrder.get(i);
				}
				t.sendGame("start " + (t.oGames + 1) + " " + String.join(" ", oNames));
				break;
			case "onAddCards":
				final Player tSeat = (Player) a[1];
				oHands.put(tSeat, new CardList((CardList) a[2]));
				oDealt.put(tSeat, new CardList((CardList) a[2]));
				for (final Player tTo : Player.values()) {
					t.sendTo(oNames[tTo.ordinal()], "cards " + tSeat + cards((CardList) a[2], tTo != tSeat));
				}
				break;
			case "onSetActivePlayer":
				oActive = (Player) a[1];
				oPlayed = false;
				oTurnStart = System.currentTimeMillis();
				if (oState == GameState.TRICK_PLAYING && !oTrickSent && oTrickNumber >= 0) {
					oTrickSent = true;
					t.sendGame("trick " + oTrickNumber + " " + oActive);
				}
				t.sendGame("turn " + oActive);
				break;
			case "onSetBid":
				oBid = Math.max(oBid, (Integer) a[2]);
				t.sendGame(((Boolean) a[3] ? "bid " : "hold ") + a[1] + " " + a[2]);
				break;
			case "onSetPass":
				t.sendGame("pass " + a[1]);
				break;
			case "onSetDeclarer":
				oDeclarer = (Player) a[1];
				t.sendGame("declarer " + oDeclarer);
				break;
			case "onSetSkat":
				oSkatTaken = true;
				if (oDeclarer != null) {
					oHands.get(oDeclarer).addAll((CardList) a[1]);
					t.sendTo(oNames[oDeclarer.ordinal()], "skat" + cards((CardList) a[1], false));
				}
				break;
			case "onSetDiscardedSkat":
				discard((Player) a[1], (CardList) a[3]);
				break;
			case "onSetGameAnnouncement":
				final GameAnnouncement tAnn = (GameAnnouncement) a[2];
				oType = tAnn.getGameType();
				if (tAnn.getDiscardedCards() != null && !tAnn.isHand()) {
					discard((Player) a[1], tAnn.getDiscardedCards());
				}
				t.sendGame("announce " + a[1] + " " + oType + " " + ISSClient.flags(tAnn));
				if (tAnn.isOuvert()) {
					t.sendOthers(oNames[((Player) a[1]).ordinal()], "ouvert " + a[1] + cards(oHands.get(a[1]), false));
				}
				break;
			case "onSetTrickNumber":
				oTrickNumber = (Integer) a[1];
				oTrickSent = false;
				oTrick.clear();
				break;
			case "onPlayTrickCard":
				final Player tPlayer = (Player) a[1];
				oTrick.add((Card) a[2]);
				oHands.get(tPlayer).remove(a[2]);
				oUsed[tPlayer.ordinal()] += (System.currentTimeMillis() - oTurnStart) / 1000.0;
				t.sendGame("card " + tPlayer + " " + a[2]);
				t.sendGame("time " + tPlayer + " " + Math.max(0, Math.round(GAME_SECONDS - oUsed[tPlayer.ordinal()])));
				break;
			case "onSetPlayedTrick":
				final Trick tTrick = (Trick) a[1];
				t.sendGame("trickwon " + tTrick.getTrickNumber() + " " + tTrick.getForeHand() + " " + tTrick.getTrickWinner()
						+ cards(tTrick.getCardList(), false));
				oTrick.clear();
				break;
			case "onShowCardNotAllowedMessage":
				if (oActive != null && a[0] != null) {
					oPlayed = false;
					final String tName = oNames[oActive.ordinal()];
					if (oClients.containsKey(tName)) {
						oClients.get(tName).send("error This card is not allowed. (" + a[0] + ")");
					}
				}
				break;
			case "onAddGameResult":
				result((GameSummary) a[1]);
				break;
			case "onSetSeriesState":
				t.sendGame("series " + a[1]);
				break;
			default:
				break;
			}
		}

		private void discard(final Player pSeat, final CardList pDiscard) {
			oHands.get(pSeat).removeAll(pDiscard);
			oDiscard = new CardList(pDiscard);
		}

		/** Counts the game, sends its record and asks the clients to be ready again. */
		private void result(final GameSummary pSummary) {
			final Table t = oTable;
			t.oGames++;
			final Player tDeclarer = pSummary.getDeclarer();
			for (final Player tSeat : Player.values()) {
				final long[] tStats = oStats.get(oNames[tSeat.ordinal()]);
				tStats[0]++;
				if (tDeclarer != null && pSummary.getGameType() != GameType.PASSED_IN) {
					// Seeger-Fabian: declarer value +/- 50, each opponent 40 when the declarer loses
					tStats[1] += tSeat == tDeclarer ? pSummary.getGameValue() + (pSummary.isGameWon() ? 50 : -50)
							: pSummary.isGameWon() ? 0 : 40;
				}
			}
			final CardList tSkat = new CardList(Arrays.asList(Card.values()));
			for (final CardList tHand : oDealt.values()) {
				tSkat.removeAll(tHand);
			}
			final GameAnnouncement tAnn = pSummary.getGameAnnouncement();
			final StringBuilder tLine = new StringBuilder("result ").append(pSummary.getGameType()).append(' ')
					.append(tDeclarer == null || pSummary.getGameType() == GameType.PASSED_IN ? "." : tDeclarer)
					.append(' ').append(Math.max(oBid, pSummary.getBidValue())).append(' ')
					.append(tAnn == null ? "-" : ISSClient.flags(tAnn)).append(cards(tSkat, false))
					.append(cards(oSkatTaken && oDiscard != null ? oDiscard : tSkat, false));
			for (final Player tSeat : Player.values()) {
				tLine.append(cards(oDealt.get(tSeat), false));
			}
			t.sendGame(tLine.append(' ').append(pSummary.getGameValue()).toString());
			for (int i = 0; i < 3; i++) {
				t.oReady[i] = isRobot(t.oSeats[i]);
			}
			t.oAwaitContinue = true;
			for (final String tName : oNames) {
				broadcast(clientLine(tName));
			}
			broadcast(tableLine(t));
			t.sendStatus(null);
		}
	}
}

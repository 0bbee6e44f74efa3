package org.obnetra.control.iss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData;
import org.obnetra.data.SkatSeriesData;
import org.obnetra.data.Trick;
import org.obnetra.data.iss.PlayerStatus;
import org.obnetra.data.iss.TablePanelStatus;
import org.obnetra.gui.ObneTraView;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;

/**
 * The client of the ISS (the internet skat server): connects over TCP, logs in, turns each server
 * line into {@link ObneTraView} callbacks and sends the human's requests and moves as lines.
 *
 * <h2>The protocol</h2>
 * Text (UTF-8), one message per line, words separated by single spaces. Names and table names have
 * no spaces. Cards are the ISS codes = {@link Card} names ({@code CJ HT D7}), seats are
 * {@link Player} names ({@code FOREHAND MIDDLEHAND REARHAND}), game types {@link GameType} names,
 * announcement flags are {@code -} or the letters {@code h}and {@code o}uvert {@code s}chneider
 * schwar{@code z}. The stand-in server ({@code stubs/iss}, {@code org.obnetra.stub.iss.StandInISSServer})
 * serves exactly this.
 *
 * <pre>
 * client to server
 *   login NAME PASSWORD              log in (the first login of a name sets its password)
 *   create                           create a table and sit at it
 *   join TABLE | leave TABLE         take a free seat / leave (a running game ends)
 *   invite TABLE NAME...             invite clients or robots to the table
 *   answer TABLE true|false          answer to an invitation; true takes the seat
 *   ready TABLE                      ready for the next game
 *   bid TABLE VALUE | hold TABLE VALUE | pass TABLE     answers to bidask / holdask
 *   skat TABLE                       the declarer takes up the skat
 *   announce TABLE TYPE FLAGS [CARD CARD]   the game, with the two discarded cards unless hand
 *   card TABLE CARD                  play a card
 *   resign TABLE | show TABLE        resign the game / show the cards (declarer)
 *   logout                           the server closes the connection
 * server to client
 *   login ok NAME | login error TEXT
 *   client + NAME LANGUAGE GAMES STRENGTH      a client or robot in the lobby (new or changed)
 *   client - NAME
 *   table + TABLE SEATS GAMES P1 P2 P3         a table (new or changed); '.' is an empty seat
 *   table - TABLE
 *   created TABLE CREATOR
 *   invite TABLE INVITOR
 *   status TABLE (NAME READY LEFT)...          per player at the table, READY and LEFT are 0 or 1
 *   error TEXT                 _not_allowed_when_playing, _Table (table full), _Game_underway,
 *                              This card is not allowed. (XX), or another text
 *   game TABLE EVENT           the game at a table, seen from the client's seat:
 *     start NUMBER FORENAME MIDDLENAME REARNAME   a game starts, the names by seat
 *     state GAMESTATE                             (a SkatGameData.GameState name)
 *     cards SEAT CARD...                          a seat's cards; other seats' cards are ??
 *     turn SEAT | bidask VALUE | holdask VALUE    whose turn; the client is asked to bid / hold
 *     bid SEAT VALUE | hold SEAT VALUE | pass SEAT | declarer SEAT
 *     skat CARD CARD                              the skat, to the declarer who took it
 *     announce SEAT TYPE FLAGS | ouvert SEAT CARD...   the game; the declarer's open (or shown)
 *                                                 cards, to the others
 *     trick NUMBER FORESEAT | card SEAT CARD | trickwon NUMBER FORESEAT WINNER CARD CARD CARD
 *     time SEAT SECONDS | resign SEAT
 *     result TYPE DECLARER|. BID FLAGS SKAT(2) FINALSKAT(2) FORECARDS(10) MIDDLECARDS(10) REARCARDS(10) VALUE
 *         the game record: the dealt cards; the client scores it with SkatGameData.calcResult()
 *         (the tricks come from trickwon); VALUE is the server's game value
 *     series SERIESSTATE
 * </pre>
 *
 * Callbacks are made on the thread that runs {@link #run()} (or the one of {@link #start()}), in
 * order. Lines are written by a writer thread, so the request methods never block on the network;
 * requests made before the login are sent after it.
 */
public class ISSClient {

	/** Milliseconds to wait for a connection and for the login answer. */
	public static final int TIMEOUT = 10000;
	private static final String END = "\u0000end";

	private final ObneTraView oView;
	private final BlockingQueue<String> oOut = new LinkedBlockingQueue<String>();
	private Socket oSocket;
	private BufferedReader oIn;
	private Writer oWriter;
	private volatile boolean oLoggedIn;
	private String oName;
	private volatile boolean oClosed;
	private volatile boolean oLoggedOut;

	// written by the reading thread, read by the requests (e.g. from the UI thread)
	private volatile String oInvitationTable;
	private volatile String oGameTable;
	private volatile int oBidAsked;
	private Player oSeat;
	private final List<Trick> oTricks = new ArrayList<Trick>();
	private GameAnnouncement oAnnouncement;

	public ISSClient(final ObneTraView pView) {
		oView = pView;
	}

	/** Opens the connection; throws if the server cannot be reached. */
	public void connect(final String pHost, final int pPort) throws IOException {
		final Socket tSocket = new Socket();
		tSocket.connect(new InetSocketAddress(pHost, pPort), TIMEOUT);
		oSocket = tSocket;
		if (oClosed) { // closed (logged out) while connecting
			tSocket.close();
			throw new IOException("closed");
		}
		oIn = new BufferedReader(new InputStreamReader(tSocket.getInputStream(), StandardCharsets.UTF_8));
		oWriter = new OutputStreamWriter(tSocket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** Starts the writer thread, which sends the requests made so far and all later ones. */
	private void startWriter() {
		final Writer tOut = oWriter;
		final Thread tWriter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String tLine = oOut.take(); tLine != END; tLine = oOut.take()) {
						tOut.write(tLine + "\n");
						tOut.flush();
					}
				} catch (final Exception e) {
					// the connection is gone; the reader ends too
				}
			}
		}, "ISSClient writer");
		tWriter.setDaemon(true);
		tWriter.start();
	}

	/**
	 * Logs in and waits for the answer: true when the server accepts the login. Requests made
	 * before (e.g. createTable) are sent after a successful login.
	 */
	public boolean login(final String pName, final String pPassword) throws IOException {
		if (oClosed) {
			throw new IOException("closed");
		}
		oName = pName;
		oWriter.write("login " + pName + " " + pPassword + "\n");
		oWriter.flush();
		oSocket.setSoTimeout(TIMEOUT);
		try {
			final String tLine = oIn.readLine();
			if (tLine == null || !tLine.startsWith("login ")) {
				throw new IOException("no login answer: " + tLine);
			}
			if (tLine.startsWith("login ok")) {
				oLoggedIn = true;
				startWriter();
				return true;
			}
			oView.onShowErrorMessage("ISS", tLine.substring("login error ".length()));
			close();
			return false;
		} catch (final SocketTimeoutException e) {
			throw new IOException("no login answer", e);
		} finally {
			if (!oSocket.isClosed()) {
				oSocket.setSoTimeout(0);
			}
		}
	}

	/** Reads the server's lines until the connection ends, making the callbacks. */
	public void run() {
		try {
			for (String tLine = oIn.readLine(); tLine != null; tLine = oIn.readLine()) {
				try {
					handle(tLine);
				} catch (final RuntimeException e) {
					// a line the client does not understand is skipped
				}
			}
		} catch (final IOException e) {
			// connection closed
		} finally {
			close();
		}
	}

	/** Runs {@link #run()} on a daemon thread. */
	public Thread start() {
		final Thread tThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ISSClient.this.run();
			}
		}, "ISSClient reader");
		tThread.setDaemon(true);
		tThread.start();
		return tThread;
	}

	public String getName() {
		return oName;
	}

	/** True while logged in and the connection is open. */
	public boolean isConnected() {
		return oLoggedIn && !oClosed;
	}

	/** True when the client logged out (the end of the connection was asked for). */
	public boolean isLoggedOut() {
		return oLoggedOut;
	}

	// ---- requests ----

	public void createTable() {
		send("create");
	}

	public void joinTable(final String pTable) {
		send("join " + pTable);
	}

	public void leaveTable(final String pTable) {
		final String tTable = pTable != null ? pTable : oGameTable;
		if (tTable != null) {
			send("leave " + tTable);
		}
	}

	public void invite(final String pTable, final List<String> pNames) {
		final StringBuilder tLine = new StringBuilder("invite ").append(pTable);
		for (final String tName : pNames) {
			tLine.append(' ').append(tName.trim());
		}
		send(tLine.toString());
	}

	/** The answer to the last invitation: true takes the seat. */
	public void answerInvitation(final boolean pAccept) {
		if (oInvitationTable != null) {
			send("answer " + oInvitationTable + " " + pAccept);
			oInvitationTable = null;
		}
	}

	public void ready(final String pTable) {
		final String tTable = pTable != null ? pTable : oGameTable;
		if (tTable != null) {
			send("ready " + tTable);
		}
	}

	/** Bids the value last asked (bidask). */
	public void bid() {
		sendMove("bid " + oGameTable + " " + oBidAsked);
	}

	/** Holds the value last asked (holdask). */
	public void hold() {
		sendMove("hold " + oGameTable + " " + oBidAsked);
	}

	public void pass() {
		sendMove("pass " + oGameTable);
	}

	public void takeSkat() {
		sendMove("skat " + oGameTable);
	}

	/** Announces a game; the discarded cards are those of the announcement (none for hand). */
	public void announce(final GameAnnouncement pAnnouncement) {
		final StringBuilder tLine = new StringBuilder("announce ").append(oGameTable).append(' ')
				.append(pAnnouncement.getGameType()).append(' ').append(flags(pAnnouncement));
		final CardList tDiscard = pAnnouncement.getDiscardedCards();
		if (tDiscard != null && !pAnnouncement.isHand()) {
			for (final Card tCard : tDiscard) {
				tLine.append(' ').append(tCard.name());
			}
		}
		sendMove(tLine.toString());
	}

	public void playCard(final Card pCard) {
		sendMove("card " + oGameTable + " " + pCard.name());
	}

	public void resign() {
		sendMove("resign " + oGameTable);
	}

	public void showCards() {
		sendMove("show " + oGameTable);
	}

	/** A move of the human (AbstractSkatTable.triggerAction at an ISS table). */
	public void sendAction(final ObneTraActionEvent pEvent) {
		switch (pEvent.getAction()) {
		case MAKE_BID:
			bid();
			break;
		case HOLD_BID:
			hold();
			break;
		case PASS_BID:
			pass();
			break;
		case PICK_UP_SKAT:
			takeSkat();
			break;
		case ANNOUNCE_GAME:
			announce((GameAnnouncement) pEvent.getPayload());
			break;
		case PLAY_CARD:
			playCard((Card) pEvent.getPayload());
			break;
		default:
			// ramsch is not played online
			break;
		}
	}

	/** Logs out; the server closes the connection, which ends {@link #run()}. */
	public void logout() {
		if (!oLoggedOut) {
			oLoggedOut = true;
			if (isConnected()) {
				send("logout");
				oOut.add(END);
			} else {
				close();
			}
		}
	}

	public void close() {
		oClosed = true;
		oOut.add(END);
		try {
			if (oSocket != null) {
				oSocket.close();
			}
		} catch (final IOException e) {
			// already closed
		}
	}

	private void sendMove(final String pLine) {
		if (oGameTable != null) {
			send(pLine);
		}
	}

	private void send(final String pLine) {
		if (!oClosed) {
			oOut.add(pLine);
		}
	}

	// ---- server lines ----

	/** Turns one server line into callbacks. */
	void handle(final String pLine) {
		final String[] w = pLine.trim().split(" +");
		switch (w[0]) {
		case "client":
			if (w[1].equals("+")) {
				oView.onUpdateISSLobbyPlayerList(w[2], w[3], Long.parseLong(w[4]), Double.parseDouble(w[5]));
			} else {
				oView.onRemoveFromISSLobbyPlayerList(w[2]);
			}
			break;
		case "table":
			if (w[1].equals("+")) {
				oView.onUpdateISSLobbyTableList(w[2], Integer.parseInt(w[3]), Long.parseLong(w[4]), w[5], w[6], w[7]);
			} else {
				oView.onRemoveFromISSLobbyTableList(w[2]);
			}
			break;
		case "created":
			oView.onCreateISSTable(w[1], w[2]);
			break;
		case "invite":
			oInvitationTable = w[1];
			oView.onShowISSTableInvitation(w[2], w[1]);
			break;
		case "status":
			final TablePanelStatus tStatus = new TablePanelStatus();
			for (int i = 2; i + 2 < w.length; i += 3) {
				final PlayerStatus tPlayer = new PlayerStatus(w[i]);
				tPlayer.setReadyToPlay(w[i + 1].equals("1"));
				tPlayer.setPlayerLeft(w[i + 2].equals("1"));
				tStatus.addPlayerInformation(tPlayer);
			}
			oView.onUpdateISSTable(w[1], tStatus);
			break;
		case "error":
			oView.onShowErrorMessage("ISS", pLine.trim().substring(6));
			break;
		case "game":
			handleGame(w[1], w);
			break;
		default:
			break;
		}
	}

	private void handleGame(final String pTable, final String[] w) {
		switch (w[2]) {
		case "start": {
			oGameTable = pTable;
			oTricks.clear();
			oAnnouncement = null;
			final String[] tNames = { w[4], w[5], w[6] };
			oSeat = null;
			for (final Player tSeat : Player.values()) {
				if (tNames[tSeat.ordinal()].equals(oName)) {
					oSeat = tSeat;
				}
			}
			final Player tLeft = oSeat.getLeftNeighbor();
			final Player tRight = oSeat.getRightNeighbor();
			oView.onSetPlayerNames(pTable, tNames[tLeft.ordinal()], tNames[tRight.ordinal()], oName);
			oView.onSetGameState(pTable, SkatGameData.GameState.GAME_START);
			oView.onSetGameNumber(pTable, Integer.parseInt(w[3]));
			oView.onSetPositions(pTable, tLeft, tRight, oSeat);
			break;
		}
		case "state":
			oView.onSetGameState(pTable, SkatGameData.GameState.valueOf(w[3]));
			break;
		case "cards":
			oView.onAddCards(pTable, Player.valueOf(w[3]), cards(w, 4));
			break;
		case "turn":
			oView.onSetActivePlayer(pTable, Player.valueOf(w[3]));
			break;
		case "bidask":
			oBidAsked = Integer.parseInt(w[3]);
			oView.onSetBidValueToMake(pTable, oBidAsked);
			break;
		case "holdask":
			oBidAsked = Integer.parseInt(w[3]);
			oView.onSetBidValueToHold(pTable, oBidAsked);
			break;
		case "bid":
		case "hold":
			oView.onSetBid(pTable, Player.valueOf(w[3]), Integer.parseInt(w[4]), w[2].equals("bid"));
			break;
		case "pass":
			oView.onSetPass(pTable, Player.valueOf(w[3]));
			break;
		case "declarer":
			oView.onSetDeclarer(pTable, Player.valueOf(w[3]));
			break;
		case "skat":
			oView.onSetSkat(pTable, cards(w, 3));
			break;
		case "announce":
			oAnnouncement = announcement(w[4], w[5], null);
			oView.onSetGameAnnouncement(pTable, Player.valueOf(w[3]), oAnnouncement);
			break;
		case "ouvert":
			oView.onSetOuverCards(pTable, Player.valueOf(w[3]), cards(w, 4));
			break;
		case "trick":
			oView.onClearTrickCards(pTable);
			oView.onSetTrickNumber(pTable, Integer.parseInt(w[3]));
			oView.onSetTrickForeHand(pTable, Player.valueOf(w[4]));
			break;
		case "card":
			oView.onPlayTrickCard(pTable, Player.valueOf(w[3]), Card.valueOf(w[4]));
			break;
		case "trickwon": {
			final Trick tTrick = new Trick(Integer.parseInt(w[3]), Player.valueOf(w[4]));
			tTrick.setTrickWinner(Player.valueOf(w[5]));
			for (int i = 6; i < 9; i++) {
				tTrick.addCard(Card.valueOf(w[i]));
			}
			oTricks.add(tTrick);
			oView.onSetPlayedTrick(pTable, tTrick);
			break;
		}
		case "time":
			oView.onSetPlayerTime(Player.valueOf(w[3]), Double.parseDouble(w[4]));
			break;
		case "resign":
			oView.onSetResign(pTable, Player.valueOf(w[3]));
			break;
		case "result":
			oView.onAddGameResult(pTable, result(w));
			break;
		case "series":
			oView.onSetSeriesState(pTable, SkatSeriesData.SeriesState.valueOf(w[3]));
			break;
		default:
			break;
		}
	}

	/** The result from the game record of a result line, scored by the project's own rules. */
	private GameSummary result(final String[] w) {
		final SkatGameData tGame = new SkatGameData();
		final GameType tType = GameType.valueOf(w[3]);
		tGame.setDealtSkat(cards(w, 7, 9));
		tGame.getSkat().clear();
		tGame.getSkat().addAll(cards(w, 9, 11));
		for (final Player tSeat : Player.values()) {
			tGame.setDealtCards(tSeat, cards(w, 11 + 10 * tSeat.ordinal(), 21 + 10 * tSeat.ordinal()));
		}
		tGame.setBidValue(Integer.parseInt(w[5]));
		if (tType == GameType.PASSED_IN || tType == GameType.RAMSCH) {
			tGame.setGameType(tType);
		} else {
			tGame.setDeclarer(Player.valueOf(w[4]));
			tGame.setAnnouncement(announcement(w[3], w[6], null));
			tGame.setSkatPickedUp(!w[6].contains("h"));
		}
		for (final Trick tTrick : oTricks) {
			tGame.addTrick(tTrick);
		}
		return tGame.calcResult();
	}

	private static CardList cards(final String[] w, final int pFrom) {
		return cards(w, pFrom, w.length);
	}

	private static CardList cards(final String[] w, final int pFrom, final int pTo) {
		final CardList tCards = new CardList();
		for (int i = pFrom; i < pTo; i++) {
			if (!w[i].equals("??")) {
				tCards.add(Card.valueOf(w[i]));
			}
		}
		return tCards;
	}

	/** The flags word of an announcement: h o s z, or - for none. */
	public static String flags(final GameAnnouncement pAnnouncement) {
		final String tFlags = (pAnnouncement.isHand() ? "h" : "") + (pAnnouncement.isOuvert() ? "o" : "")
				+ (pAnnouncement.isSchneider() ? "s" : "") + (pAnnouncement.isSchwarz() ? "z" : "");
		return tFlags.isEmpty() ? "-" : tFlags;
	}

	/** An announcement from a type word, a flags word and the discarded cards (may be null). */
	public static GameAnnouncement announcement(final String pType, final String pFlags, final CardList pDiscard) {
		final GameAnnouncement.GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();
		tFactory.setGameType(GameType.valueOf(pType));
		tFactory.setHand(pFlags.contains("h"));
		tFactory.setOuvert(pFlags.contains("o"));
		tFactory.setSchneider(pFlags.contains("s"));
		tFactory.setSchwarz(pFlags.contains("z"));
		tFactory.setDiscardedCards(pDiscard);
		return tFactory.getAnnouncement();
	}
}

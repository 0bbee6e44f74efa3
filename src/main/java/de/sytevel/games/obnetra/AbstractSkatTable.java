/*
 * An abstract Activity base for the skat table screens: it runs one game, local or online, on its
 * own thread and keeps the screen in step with it. initGame builds the local player list with a
 * null slot for the human, and startGameThread fills that slot, creates a SkatTable from the list
 * when there is one and an ISS client for ISSTableActivity, then starts an ObneTraThread once the
 * window is first laid out. The thread's runnable is also the view: it forwards every view call to
 * the UI thread, and the human's actions go back through triggerAction. An invitation answer
 * instead travels from ready() through the handler to a game thread that is waiting for it.
 * Finished games, resigns and shown cards are counted into a statistics file, and endGame, also
 * reached from onDestroy, sets the ended flag the waiting thread checks and stops the series.
 */
package de.sytevel.games.obnetra;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import de.sytevel.games.obnetra.helper.FileStore;
import de.sytevel.games.obnetra.helper.ObneTraAndroidHandler;
import de.sytevel.games.obnetra.helper.ObneTraThread;
import de.sytevel.games.obnetra.statistics.StatisticTypes;
import de.sytevel.games.obnetra.statistics.Statistics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.obnetra.control.ObneTraMaster;
import org.obnetra.control.SkatTable;
import org.obnetra.control.iss.ISSClient;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.ObneTraOptions;
import org.obnetra.data.SkatGameData;
import org.obnetra.data.SkatSeriesData;
import org.obnetra.data.Trick;
import org.obnetra.data.iss.TablePanelStatus;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.gui.human.AbstractHumanObneTraPlayer;
import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.player.PlayerType;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;

/**
 * Base of the table activities. The game runs on its own thread; the view calls it makes reach
 * the activity's methods of the same name on the UI thread, in order, and the human's choices go
 * back through triggerAction.
 */
public abstract class AbstractSkatTable extends Activity implements IJSkatAndroidView {

	/**
	 * Name the local table gets in initGame; joinTable and leaveTable overwrite oCurrentTableName
	 * for online tables.
	 */
	private static final String TABLE_NAME = "AndroidTable";

	/**
	 * Set in onCreate; initGame and runISSClient read it, so both need onCreate to have run first.
	 */
	protected SharedPreferences oPrefs;
	protected Resources oRes;

	/* Seats, as the table last gave them */
	protected Player oPlayerPosition;
	protected Player oCom1Position;
	protected Player oCom2Position;
	protected Player oDealer;
	protected Player oActivePlayer;

	/* State of the current game */
	protected SkatGameData.GameState oCurrentGameState;
	protected GameType oCurrentGameType = GameType.CLUBS;
	protected SkatSeriesData.SeriesState oCurrentSeriesState;
	/**
	 * Starts at 18, the lowest bid in skat.
	 */
	protected int oCurrentBidValue = 18;
	protected String oCurrentTableName;
	protected boolean oHasToHold = false;
	protected boolean oIsHumanDeclarer = false;
	protected boolean oIsCom1Declarer = false;
	protected boolean oIsCom2Declarer = false;
	protected boolean oIsPlayingRamsch = false;
	protected boolean oOvert = false;
	protected boolean oPickingUpSkat = false;
	protected boolean oUnreadBlock = false;
	/**
	 * nextBidPositionOf decides who speaks next from whether FOREHAND or MIDDLEHAND is in this
	 * list, so it must hold every pass of the current bidding.
	 */
	protected List<Player> oPassedPlayers = new ArrayList<>();

	/* Online table */
	protected String oInvitationTableName;
	protected String oInvitationUserName;
	/**
	 * leaveTable resets this to false together with the table name.
	 */
	protected boolean oIsTableCreator = false;

	/**
	 * Made in onCreate; ready() sends the invitation answer through it, and
	 * onShowISSTableInvitation polls it on the game thread.
	 */
	private ObneTraAndroidHandler oHandler;
	/**
	 * Set by startGameThread; getHumanPlayerForGUI returns null before that.
	 */
	private AbstractHumanObneTraPlayer oHumanPlayer;
	// com1, com2, human: the human's entry stays null until startGameThread
	private List<AbstractObneTraPlayer> oPlayers;
	/**
	 * Number of games in a local series, read once by initGame.
	 */
	private int oNumberOfGames;
	/**
	 * Null for an online table, where continueSkatSeries, pauseGame, resumeGame and endGame do
	 * nothing to a table.
	 */
	private SkatTable oSkatTable;
	private ObneTraThread oGameThread;
	/**
	 * Volatile because endGame writes it on the UI thread while the game thread reads it in the
	 * invitation wait and in runISSClient.
	 */
	private volatile boolean oGameEnded = false;
	/* The ISS client of an online table (made by startGameThread), else null */
	private ISSClient oISSClient;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The subclasses read the preferences right after this returns. Unset options take the
		// options screen's defaults (the ISS server is the one on this machine).
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// Read after setDefaultValues, so keys the user never set already hold the preferences
		// screen's defaults.
		oPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		oRes = getResources();
		// Made here, before any table starts, because the invitation wait and ready() both use it.
		oHandler = new ObneTraAndroidHandler();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A table left without exit() is ended here, so its game thread does not outlive it.
		if (!oGameEnded) {
			// endGame sets oGameEnded first, which also releases a game thread still waiting on an
			// invitation answer.
			endGame();
		}
		super.onDestroy();
	}

	/**
	 * Prepares the local table: com1, com2 and the human, in the order of the lists.
	 * 
	 * @param pPlayerTypes
	 *            ALGORITHMIC or RANDOM for the computer players, HUMAN for the human
	 * @param pPlayerNames
	 *            names in the same order
	 */
	public void initGame(final ArrayList<PlayerType> pPlayerTypes,
			final ArrayList<String> pPlayerNames) {

		// A new list on each call; the entries follow the order of pPlayerTypes.
		oPlayers = new ArrayList<>();

		for (final PlayerType tType : pPlayerTypes) {
			// The HUMAN entry stays a null placeholder; startGameThread puts the human player into
			// the first null, so the list needs a HUMAN entry: indexOf(null) otherwise gives -1
			// and set throws IndexOutOfBoundsException.
			if (tType == PlayerType.HUMAN) {
				oPlayers.add(null);
			} else {
				oPlayers.add(ObneTraMaster.createComputerPlayer(tType));
			}
		}

		// Defaults to "12" when the key is absent; a stored value that is not an integer makes
		// parseInt throw NumberFormatException.
		oNumberOfGames = Integer.parseInt(oPrefs.getString("option_skat_roundcount", "12"));
		oCurrentTableName = TABLE_NAME;
	}

	/**
	 * Starts the game thread. Its runnable is the view the table calls: each call runs the
	 * activity's method of the same name on the UI thread. Without initGame (online) no local
	 * table is made and the thread ends at once.
	 * 
	 * @param pHumanPlayer
	 *            Human player of this activity
	 */
	public void startGameThread(final AbstractHumanObneTraPlayer pHumanPlayer) {

		// Stored before the thread exists, so the view can fetch the human through
		// getHumanPlayerForGUI as soon as the game starts.
		oHumanPlayer = pHumanPlayer;

		// This one object is both the thread's body and the view the table and the ISS client
		// report to.
		final ObneTraRunnable tRunnable = new ObneTraRunnable() {

			// Null until the first onSetPositions; onAddGameResult hands it to the statistics as
			// the human's seat.
			private Player oHumanPosition;

			@Override
			public void run() {
				// A local table, when one was made, takes precedence; the ISS client only runs
				// when no SkatTable exists.
				if (oSkatTable != null) {
					oSkatTable.run();
				} else if (oISSClient != null) {
					runISSClient(oISSClient);
				}
			}

			// Each forwarding method returns at once without waiting for the UI. runOnUiThread
			// runs the Runnable immediately when called on the UI thread, and otherwise queues it,
			// so the screen sees the calls in the order the game thread made them. The arguments
			// are the caller's own objects, so a list the caller changes before the Runnable runs
			// shows up changed.
			@Override
			public void onClearHand(final String tableName, final Player position) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onClearHand(tableName, position);
					}
				});
			}

			@Override
			public void onClearTable(final String tableName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onClearTable(tableName);
					}
				});
			}

			@Override
			public void onAddCard(final String tableName, final Player position, final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onAddCard(tableName, position, card);
					}
				});
			}

			@Override
			public void onAddCards(final String tableName, final Player position, final CardList cards) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onAddCards(tableName, position, cards);
					}
				});
			}

			@Override
			public void onRemoveCard(final String tableName, final Player position, final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onRemoveCard(tableName, position, card);
					}
				});
			}

			@Override
			public void onClearTrickCards(final String tableName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onClearTrickCards(tableName);
					}
				});
			}

			@Override
			public void onSetTrickForeHand(final String tableName, final Player position) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetTrickForeHand(tableName, position);
					}
				});
			}

			@Override
			public void onSetTrickCard(final String tableName, final Player position, final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetTrickCard(tableName, position, card);
					}
				});
			}

			@Override
			public void onPlayTrickCard(final String tableName, final Player position, final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onPlayTrickCard(tableName, position, card);
					}
				});
			}

			@Override
			public void onPutCardIntoSkat(final String tableName, final Player position, final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onPutCardIntoSkat(tableName, position, card);
					}
				});
			}

			@Override
			public void onTakeCardFromSkat(final String tableName, final Player position, final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onTakeCardFromSkat(tableName, position, card);
					}
				});
			}

			@Override
			public void onSetSkat(final String tableName, final CardList skat) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetSkat(tableName, skat);
					}
				});
			}

			@Override
			public void onPutCardIntoSkat(final String tableName, final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onPutCardIntoSkat(tableName, card);
					}
				});
			}

			@Override
			public void onTakeCardFromSkat(final String tableName, final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onTakeCardFromSkat(tableName, card);
					}
				});
			}

			@Override
			public void onShowErrorMessage(final String pTitle, final String pMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowErrorMessage(pTitle, pMessage);
					}
				});
			}

			@Override
			public void onShowAboutMessage() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowAboutMessage();
					}
				});
			}

			@Override
			public void onShowWelcomeDialog() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowWelcomeDialog();
					}
				});
			}

			@Override
			public void onShowLicenseDialog() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowLicenseDialog();
					}
				});
			}

			@Override
			public void onShowTrainingOverview() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowTrainingOverview();
					}
				});
			}

			// addGameStatistics reads and writes the statistics file on the game thread, using the
			// seat from the last onSetPositions.
			@Override
			public void onAddGameResult(final String tableName, final GameSummary summary) {
				// Counted here, before the activity shows it, so each game is counted once.
				addGameStatistics(summary, oHumanPosition);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onAddGameResult(tableName, summary);
					}
				});
			}

			@Override
			public void onAddTrainingResult(final GameType gt, final long Won, final long Lost, final long Played, final double AverageScore) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onAddTrainingResult(gt, Won, Lost, Played, AverageScore);
					}
				});
			}

			@Override
			public void onShowGameResults() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowGameResults();
					}
				});
			}

			@Override
			public void onShowSeriesResults() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowSeriesResults();
					}
				});
			}

			@Override
			public void onSetGameNumber(final String tableName, final int gameNumber) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetGameNumber(tableName, gameNumber);
					}
				});
			}

			@Override
			public void onSetGameState(final String tableName, final SkatGameData.GameState gameState) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetGameState(tableName, gameState);
					}
				});
			}

			@Override
			public void onSetDeclarer(final String tableName, final Player declarer) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetDeclarer(tableName, declarer);
					}
				});
			}

			@Override
			public void onSetPlayedTrick(final String tableName, final Trick trick) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetPlayedTrick(tableName, trick);
					}
				});
			}

			@Override
			public void onSetLastTrick(final String tableName, final Trick trick) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetLastTrick(tableName, trick);
					}
				});
			}

			@Override
			public void onSetTrickNumber(final String tableName, final int trickNumber) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetTrickNumber(tableName, trickNumber);
					}
				});
			}

			@Override
			public void onSetPlayerNames(final String tableName, final String the1player, final String the2player, final String the3player) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetPlayerNames(tableName, the1player, the2player, the3player);
					}
				});
			}

			@Override
			public void onSetActivePlayer(final String tableName, final Player activePlayer) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetActivePlayer(tableName, activePlayer);
					}
				});
			}

			@Override
			public void onSetBidValueToMake(final String tableName, final int bidValue) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetBidValueToMake(tableName, bidValue);
					}
				});
			}

			@Override
			public void onSetBidValueToHold(final String tableName, final int bidValue) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetBidValueToHold(tableName, bidValue);
					}
				});
			}

			@Override
			public void onSetPass(final String tableName, final Player position) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetPass(tableName, position);
					}
				});
			}

			@Override
			public void onSetGeschoben(final String tableName, final Player position) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetGeschoben(tableName, position);
					}
				});
			}

			@Override
			public void onSetGameAnnouncement(final String tableName, final Player position, final GameAnnouncement gameAnnouncement) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetGameAnnouncement(tableName, position, gameAnnouncement);
					}
				});
			}

			@Override
			public void onSetResign(final String tableName, final Player position) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetResign(tableName, position);
					}
				});
			}

			@Override
			public void onStartDiscarding() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onStartDiscarding();
					}
				});
			}

			@Override
			public void onSetDiscardedSkat(final String tableName, final Player position, final CardList skatBefore, final CardList discardedSkat) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetDiscardedSkat(tableName, position, skatBefore, discardedSkat);
					}
				});
			}

			// The third position given is taken as the human's seat.
			@Override
			public void onSetPositions(final String tableName, final Player position1, final Player position2, final Player position3) {
				// The human's seat is kept here, on the game thread, for the statistics.
				oHumanPosition = position3;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetPositions(tableName, position1, position2, position3);
					}
				});
			}

			@Override
			public void onStartBidding() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onStartBidding();
					}
				});
			}

			@Override
			public void onStartGame(final String tableName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onStartGame(tableName);
					}
				});
			}

			@Override
			public void onSetOuverCards(final String tableName, final Player position, final CardList ouver) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetOuverCards(tableName, position, ouver);
					}
				});
			}

			@Override
			public void onStartSeries(final String tableName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onStartSeries(tableName);
					}
				});
			}

			@Override
			public void onStartPlaying() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onStartPlaying();
					}
				});
			}

			@Override
			public void onSetPlayerTime(final Player position, final double seconds) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetPlayerTime(position, seconds);
					}
				});
			}

			@Override
			public void onSetSeriesState(final String tableName, final SkatSeriesData.SeriesState seriesState) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetSeriesState(tableName, seriesState);
					}
				});
			}

			@Override
			public void onShowPreferences() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowPreferences();
					}
				});
			}

			@Override
			public void onShowStartSkatSeriesDialog() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowStartSkatSeriesDialog();
					}
				});
			}

			@Override
			public void onShowTable(final SkatTable table) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowTable(table);
					}
				});
			}

			@Override
			public void onShowHelpDialog() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowHelpDialog();
					}
				});
			}

			@Override
			public void onUpdateISSLobbyPlayerList(final String playerName, final String language, final long gamesPlayed, final double strength) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onUpdateISSLobbyPlayerList(playerName, language, gamesPlayed, strength);
					}
				});
			}

			@Override
			public void onUpdateISSLobbyTableList(final String tableName, final int maxPlayers, final long gamesPlayed, final String player1, final String player2, final String player3) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onUpdateISSLobbyTableList(tableName, maxPlayers, gamesPlayed, player1, player2, player3);
					}
				});
			}

			@Override
			public void onRemoveFromISSLobbyPlayerList(final String playerName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onRemoveFromISSLobbyPlayerList(playerName);
					}
				});
			}

			@Override
			public void onRemoveFromISSLobbyTableList(final String tableName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onRemoveFromISSLobbyTableList(tableName);
					}
				});
			}

			@Override
			public void onShowNewVersionAvailableMessage(final String newVersion) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowNewVersionAvailableMessage(newVersion);
					}
				});
			}

			// Unlike the other view calls, this one blocks the game thread. It shows the
			// invitation, then sleeps in steps of 100 ms until the handler no longer reports a
			// wait or the game has ended.
			@Override
			public boolean onShowISSTableInvitation(final String issNameInvitor, final String tableId) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowISSTableInvitation(issNameInvitor, tableId);
					}
				});

				// The answer comes through ready(), which ends the handler's wait.
				while (oHandler.doWait() && !oGameEnded) {
					try {
						Thread.sleep(100);
					} catch (final InterruptedException e) {
						// An interrupt ends the polling, and the result is then whatever answer
						// the handler holds at that moment.
						break;
					}
				}
				// An ended game always declines. Otherwise String.valueOf turns a null answer into
				// "null", and parseBoolean accepts only "true" in any case, so for example "TRUE"
				// accepts while "yes" declines.
				return !oGameEnded && Boolean.parseBoolean(String.valueOf(oHandler.getAnswer()));
			}

			@Override
			public void onShowCardNotAllowedMessage(final Card card) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowCardNotAllowedMessage(card);
					}
				});
			}

			@Override
			public void onShowMessage(final String pTitle, final String pText) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onShowMessage(pTitle, pText);
					}
				});
			}

			@Override
			public void onCreateSkatTablePanel(final String tableName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onCreateSkatTablePanel(tableName);
					}
				});
			}

			@Override
			public void onUpdateISSTable(final String tableName, final TablePanelStatus status) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onUpdateISSTable(tableName, status);
					}
				});
			}

			@Override
			public void onCloseTabPanel(final String tableName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onCloseTabPanel(tableName);
					}
				});
			}

			@Override
			public void onCreateISSTable(final String newTableName, final String issName) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onCreateISSTable(newTableName, issName);
					}
				});
			}

			@Override
			public void onSetBid(final String tableName, final Player player, final int bidValue, final boolean madeBid) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractSkatTable.this.onSetBid(tableName, player, bidValue, madeBid);
					}
				});
			}
		};

		// Only a local table has a player list. For the types ALGORITHMIC, RANDOM, HUMAN the list
		// [com1, com2, null] becomes [com1, com2, human].
		if (oPlayers != null) {
			oPlayers.set(oPlayers.indexOf(null), pHumanPlayer);
			// The table gets the runnable as its view, and its series length comes from the
			// preference read in initGame.
			oSkatTable = ObneTraMaster.instance().createSkatTable(oCurrentTableName,
					tRunnable, oPlayers, oNumberOfGames);
		}

		// Both branches can hold at once; run() then prefers the local table.
		if (this instanceof ISSTableActivity) {
			// online: the thread connects; requests made before the login are sent after it
			oISSClient = ObneTraMaster.instance().newISSClient(tRunnable);
		}
		// Created here but started only by the posted Runnable below.
		oGameThread = new ObneTraThread(tRunnable);
		// after the first layout, so that the first cards are laid out in the views' real width
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				oGameThread.start();
			}
		});
	}

	/**
	 * On the game thread of an online table: connects to the server of the options, logs in
	 * and reads the server's lines until the logout. A server that can't be reached, refuses
	 * the login or drops the connection shows the connection error dialog (its button exits).
	 */
	private void runISSClient(final ISSClient pClient) {
		// Stays false if connect or login throws, so the client's run loop is skipped.
		boolean tLoggedIn = false;
		try {
			// the server and port of the options screen, which updateSkatOptions wrote
			final ObneTraOptions tOptions = ObneTraOptions.instance();
			// The connection must exist before login is sent over it.
			pClient.connect(tOptions.getIssAddress(), tOptions.getIssPort());
			// A name or password never set is sent as an empty string.
			tLoggedIn = pClient.login(oPrefs.getString("option_issname", ""), oPrefs.getString("option_isspw", ""));
		} catch (final IOException e) {
			// An I/O failure closes the client, and the check below then reports it.
			pClient.close();
		}
		if (tLoggedIn) {
			// Blocks this thread until the client's reading ends.
			pClient.run();
		}
		// A logout, whether through issLogOut or the server, or a game ended by the user, shows
		// nothing. A failed connect, a refused login or a dropped connection reaches the dialog.
		if (!oGameEnded && !pClient.isLoggedOut()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The check runs on the UI thread, where the activity may already be
					// finishing; such an activity gets no dialog.
					if (!isFinishing()) {
						showDialog(ISSTableActivity.DIALOG_CONNECTION_ERROR);
					}
				}
			});
		}
	}

	@Override
	public ObneTraAndroidHandler getHandler() {
		return oHandler;
	}

	@Override
	public AbstractHumanObneTraPlayer getHumanPlayerForGUI() {
		return oHumanPlayer;
	}

	/**
	 * Hands the human's choice to the waiting human player
	 * 
	 * @param pEvent
	 *            Action of the human
	 */
	public void triggerAction(final ObneTraActionEvent pEvent) {
		// Goes through ObneTraMaster rather than oHumanPlayer, so the master decides which waiting
		// human receives the event.
		ObneTraMaster.instance().triggerHuman(pEvent);
	}

	/**
	 * Lets the series go on with the next game
	 */
	public void continueSkatSeries() {
		// Only a local table has a series to continue; online this does nothing.
		if (oSkatTable != null) {
			oSkatTable.continueSeries();
		}
	}

	/**
	 * Holds the game between two moves
	 */
	public void pauseGame() {
		if (oSkatTable != null) {
			oSkatTable.pauseGame();
		}
	}

	/**
	 * Releases a held game
	 */
	public void resumeGame() {
		if (oSkatTable != null) {
			oSkatTable.resumeGame();
		}
	}

	/**
	 * Ends the game and closes the activity
	 */
	public void exit() {
		// endGame runs before finish, so onDestroy finds oGameEnded set and does not end the game
		// a second time.
		endGame();
		finish();
	}

	/**
	 * Clean up actions on end of game: the series stops, so the game thread ends.
	 */
	public void endGame() {
		// Set before the series stops, so the game thread's loops see the end whatever endSeries
		// does.
		oGameEnded = true;

		if (oSkatTable != null) {
			oSkatTable.endSeries();
		}
	}

	public boolean isPlayingRamsch() {
		return oIsPlayingRamsch;
	}

	// --------------------------------------------------------- //
	// Online table
	// --------------------------------------------------------- //

	public String getCurrentTableName() {
		// Null after leaveTable; the online requests that need a table name then send nothing.
		return oCurrentTableName;
	}

	/**
	 * Defines who speaks next in the bidding after the given seat. Middlehand bids to forehand
	 * until one of them passes, then rearhand bids to the one left.
	 * 
	 * @param pPlayer
	 *            Seat that just bid, held or passed
	 * @return Seat to speak next
	 */
	public Player nextBidPositionOf(final Player pPlayer) {

		// True while neither forehand nor middlehand has passed, that is, while the first pair is
		// still bidding.
		final boolean tFirstPair = !oPassedPlayers.contains(Player.FOREHAND)
				&& !oPassedPlayers.contains(Player.MIDDLEHAND);
		Player result;

		// Examples: MIDDLEHAND bids with no pass yet, so FOREHAND answers; after FOREHAND passes,
		// MIDDLEHAND is followed by REARHAND; REARHAND bids after MIDDLEHAND passed, so FOREHAND
		// answers. A null seat makes the switch throw NullPointerException.
		switch (pPlayer) {
		case FOREHAND:
			result = tFirstPair ? Player.MIDDLEHAND : Player.REARHAND;
			break;
		case MIDDLEHAND:
			result = tFirstPair ? Player.FOREHAND : Player.REARHAND;
			break;
		default:
			// Every seat other than FOREHAND and MIDDLEHAND lands here: it speaks to MIDDLEHAND
			// once FOREHAND has passed, otherwise to FOREHAND.
			result = oPassedPlayers.contains(Player.FOREHAND) ? Player.MIDDLEHAND : Player.FOREHAND;
			break;
		}
		return result;
	}

	/**
	 * Answers a table invitation: the view call that asked waits on the handler for it.
	 * 
	 * @param pAnswer
	 *            "true" or "false"
	 */
	public void ready(final String pAnswer) {

		// The bundle clears the wait flag and carries the answer text; onShowISSTableInvitation
		// reads both through the handler.
		final Bundle tData = new Bundle();
		tData.putBoolean(ObneTraAndroidHandler.OBNETRA_ANDROID_MESSAGE_DOWAIT, false);
		tData.putCharSequence(ObneTraAndroidHandler.OBNETRA_ANDROID_MESSAGE_ANSWER, pAnswer);

		final Message tMessage = oHandler.obtainMessage(ObneTraAndroidHandler.OBNETRA_ANDROID_MESSAGE);
		tMessage.setData(tData);
		// The message is queued, so the waiting game thread only sees the answer once the handler
		// has taken the message in, not within this call.
		oHandler.sendMessage(tMessage);
		// Online, the server also gets the answer. parseBoolean makes anything other than "true"
		// in any case a refusal.
		if (oISSClient != null) {
			oISSClient.answerInvitation(Boolean.parseBoolean(pAnswer));
		}
	}

	public void createISSTable() {
		if (oISSClient != null) {
			// Does nothing without an ISS client, that is, on a local table.
			oISSClient.createTable();
		}
	}

	public void joinTable(final String pTableName) {
		// The name is set before the request, so a later invitePlayer, sendReadySignal or
		// leaveTable targets this table.
		oCurrentTableName = pTableName;
		if (oISSClient != null) {
			oISSClient.joinTable(pTableName);
		}
	}

	public void leaveTable() {
		// Sends nothing when there is no client or no current table. The name and the creator flag
		// are cleared in every case.
		if (oISSClient != null && oCurrentTableName != null) {
			oISSClient.leaveTable(oCurrentTableName);
		}
		oCurrentTableName = null;
		oIsTableCreator = false;
	}

	public void invitePlayer(final List<String> pPlayerNames) {
		if (oISSClient != null && oCurrentTableName != null) {
			// Goes to the table last joined or created under oCurrentTableName.
			oISSClient.invite(oCurrentTableName, pPlayerNames);
		}
	}

	public void sendReadySignal() {
		if (oISSClient != null && oCurrentTableName != null) {
			oISSClient.ready(oCurrentTableName);
		}
	}

	public void sendResignSignal() {
		// Counted in the statistics even when there is no ISS client to send the resign to.
		countStatistic(StatisticTypes.StatisticType.RESIGN);
		if (oISSClient != null) {
			oISSClient.resign();
		}
	}

	public void sendShowCardsSignal() {
		// As with resign, the count is made before, and regardless of, the send.
		countStatistic(StatisticTypes.StatisticType.SHOWCARDS);
		if (oISSClient != null) {
			oISSClient.showCards();
		}
	}

	public void issLogOut() {
		if (oISSClient != null) {
			// After this logout the client reports isLoggedOut, so runISSClient shows no
			// connection error when its loop ends.
			ObneTraMaster.instance().logoutISS(oISSClient);
		}
	}

	// --------------------------------------------------------- //
	// Statistics
	// --------------------------------------------------------- //

	/**
	 * @return Path of this table's statistics file, null without external storage
	 */
	private String getStatisticsPath() {
		// getExternalCacheDir returns null when external storage is not available, and then no
		// statistics are kept.
		final File tCacheDir = getExternalCacheDir();

		// The path is the cache directory, a separator, and the file name the subclass gives.
		return (tCacheDir == null) ? null : tCacheDir.getAbsolutePath() + File.separator + getSaveGameFilename();
	}

	/**
	 * Counts one statistic of the human into the statistics file
	 */
	private synchronized void countStatistic(final StatisticTypes.StatisticType pType) {
		// Both statistics writers lock the activity, so a resign counted on the UI thread and a
		// game result written on the game thread cannot interleave their read, change and write,
		// and lose a count.
		final String tPath = getStatisticsPath();

		if (tPath != null) {
			// Each single count reads the whole file, changes it and writes it back.
			final Statistics tStats = FileStore.statisticsfromFile(tPath, getInitialStatistics());
			tStats.countValue(pType);
			FileStore.storeStatistics(tPath, tStats);
		}
	}

	/**
	 * Counts a finished game for the human's seat into the statistics file
	 * 
	 * @param pSummary
	 *            Result of the game
	 * @param pHumanPosition
	 *            Seat of the human in this game
	 */
	private synchronized void addGameStatistics(final GameSummary pSummary, final Player pHumanPosition) {
		final String tPath = getStatisticsPath();

		// Without external storage the game goes unrecorded.
		if (tPath == null) {
			return;
		}

		final Statistics tStats = FileStore.statisticsfromFile(tPath, getInitialStatistics());
		// The sign of this value decides which points counter it goes to below.
		final int tValue = pSummary.getGameValue();

		// Every finished game is counted here, whatever its type.
		tStats.countValue(StatisticTypes.StatisticType.TOTALGAMES);

		// In Ramsch the declarer field names the loser. Every Ramsch counts as NOTPLAYED; the
		// human as loser adds the value unchanged to POINTSNOTPLAYEDNEGATIVE, and otherwise counts
		// a WONNOTPLAYED.
		if (pSummary.getGameType() == GameType.RAMSCH) {
			// Each plays for himself: the loser alone gets the negative value, the others win.
			tStats.countValue(StatisticTypes.StatisticType.NOTPLAYED);
			if (pSummary.getDeclarer() == pHumanPosition) {
				tStats.addValue(StatisticTypes.StatisticType.POINTSNOTPLAYEDNEGATIVE, tValue);
			} else {
				tStats.countValue(StatisticTypes.StatisticType.WONNOTPLAYED);
			}
		} else if (pSummary.getDeclarer() == pHumanPosition) {
			// The human declared, so the game counts as played and its features are counted one by
			// one.
			tStats.countValue(StatisticTypes.StatisticType.PLAYED);
			if (pSummary.isGameWon()) {
				tStats.countValue(StatisticTypes.StatisticType.WON);
			}
			tStats.setGameType(pSummary.getGameType());
			if (pSummary.isHand()) {
				tStats.countValue(StatisticTypes.StatisticType.HAND);
			}
			if (pSummary.isOuvert()) {
				tStats.countValue(StatisticTypes.StatisticType.OUVERT);
			}
			if (pSummary.isSchneider()) {
				tStats.countValue(StatisticTypes.StatisticType.SCHNEIDER);
			}
			if (pSummary.isSchwarz()) {
				tStats.countValue(StatisticTypes.StatisticType.SCHWARZ);
			}
			// Keeps the maximum: with 23 stored and a bid of 18 it stays 23, and a bid of 30
			// replaces it.
			tStats.setValue(StatisticTypes.StatisticType.HIGHESTBIDVALUE,
					Math.max(tStats.getValue(StatisticTypes.StatisticType.HIGHESTBIDVALUE), pSummary.getBidValue()));
			// A value of zero counts towards the positive points.
			if (tValue >= 0) {
				tStats.addValue(StatisticTypes.StatisticType.POINTSPLAYEDPOSITIVE, tValue);
			} else {
				tStats.addValue(StatisticTypes.StatisticType.POINTSPLAYEDNEGATIVE, tValue);
			}
		} else {
			// Also a passed-in game, which has no declarer. A lost game credits its points to
			// the other players.
			tStats.countValue(StatisticTypes.StatisticType.NOTPLAYED);
			// A passed-in game, with no declarer, counts only NOTPLAYED. When another seat
			// declared and lost, the human counts a win, and the value's negation is added, so a
			// value of -48 adds 48 to POINTSNOTPLAYEDPOSITIVE. When another seat won, only
			// NOTPLAYED is counted.
			if (pSummary.getDeclarer() != null && !pSummary.isGameWon()) {
				tStats.countValue(StatisticTypes.StatisticType.WONNOTPLAYED);
				tStats.addValue(StatisticTypes.StatisticType.POINTSNOTPLAYEDPOSITIVE, -tValue);
			}
		}

		// Written back even when only TOTALGAMES and NOTPLAYED changed.
		FileStore.storeStatistics(tPath, tStats);
	}

	// --------------------------------------------------------- //
	// Table actions the activities implement
	// --------------------------------------------------------- //

	public abstract void showTable();

	public abstract void hideTable();

	public abstract void enableUserControlReadyButton(boolean pEnable);

	public abstract void sortUserCards(GameType pGameType);

	public abstract Player getPlayerPosition();

	public abstract Player getCom1Position();

	public abstract Player getCom2Position();

	public abstract Player getTrickPosition(Trick pTrick, Player pPlayer);

	public abstract CardList getDiscardedCards();

	/**
	 * Separate from the two-string onShowMessage, which is the one the view forwards to.
	 */
	public abstract void onShowMessage(int pMessageType, String pTitle, String pMessage);

	/**
	 * The statistics file's name inside the external cache directory.
	 */
	public abstract String getSaveGameFilename();

	/**
	 * Passed to FileStore.statisticsfromFile on every read of the statistics file.
	 */
	public abstract List<StatisticTypes.StatisticType> getInitialStatistics();
}

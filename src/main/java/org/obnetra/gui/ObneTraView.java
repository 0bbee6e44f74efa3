/*
 * Declares only callbacks. Nearly all take the table name first, so one view can keep several
 * tables apart and route each call. Calls without a table name cover things not bound to one
 * table: dialogs, the ISS lobby lists, the start of bidding, discarding and playing, and player
 * time. Data arrives as the shared data objects (GameSummary, Trick, TablePanelStatus,
 * GameAnnouncement) and the state enums of SkatGameData and SkatSeriesData. Only
 * onShowISSTableInvitation returns a value.
 */
package org.obnetra.gui;

import org.obnetra.control.SkatTable;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData;
import org.obnetra.data.SkatSeriesData;
import org.obnetra.data.Trick;
import org.obnetra.data.iss.TablePanelStatus;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;

/**
 * Callbacks that a running table (the local game or the ISS client) makes to show what happens.
 * The Android activities receive the same calls through IJSkatAndroidView.
 */
public interface ObneTraView {
	/**
	 * Hand calls name the seat whose cards change; onAddCards passes a whole CardList where
	 * onAddCard passes one card.
	 */
	public void onClearHand(final String tableName, final Player position);
	public void onClearTable(final String tableName);
	public void onAddCard(final String tableName,
	        final Player position, final Card card);
	public void onAddCards(final String tableName,
	        final Player position, final CardList cards);
	public void onRemoveCard(final String tableName,
	        final Player position, final Card card);
	public void onClearTrickCards(final String tableName);
	public void onSetTrickForeHand(final String tableName, final Player position);
	public void onSetTrickCard(final String tableName,
	        final Player position, final Card card);
	public void onPlayTrickCard(final String tableName,
	        final Player position, final Card card);
	public void onPutCardIntoSkat(final String tableName,
	        final Player position, final Card card);
	public void onTakeCardFromSkat(final String tableName,
	        final Player position, final Card card);
	public void onSetSkat(final String tableName, final CardList skat);
	/**
	 * Unlike the overload above, this one takes no seat, only the card and the table.
	 */
	public void onPutCardIntoSkat(final String tableName, final Card card);
	public void onTakeCardFromSkat(final String tableName, final Card card);
	public void onShowErrorMessage(final String pTitle, final String pMessage);
	public void onShowAboutMessage();
	public void onShowWelcomeDialog();
	public void onShowLicenseDialog();
	public void onShowTrainingOverview();
	/**
	 * Receives a GameSummary like the one SkatGameData.calcResult() builds, with game value, won
	 * flag and per-seat points.
	 */
	public void onAddGameResult(final String tableName, final GameSummary summary);
	/**
	 * Counts of won, lost and played games and an average score for one game type.
	 */
	public void onAddTrainingResult(final GameType gt, final long Won, 
									final long Lost, final long Played, final double AverageScore);
	public void onShowGameResults();
	public void onShowSeriesResults();
	public void onSetGameNumber(final String tableName, final int gameNumber);
	/**
	 * Uses SkatGameData.GameState, whose values run from GAME_START to GAME_OVER.
	 */
	public void onSetGameState(final String tableName, final SkatGameData.GameState gameState);
	public void onSetDeclarer(final String tableName, final Player declarer);
	/**
	 * These three lack the public modifier but, as interface members, are public all the same.
	 */
	void onSetPlayedTrick(final String tableName, final Trick trick);
	void onSetLastTrick(final String tableName, final Trick trick);
	void onSetTrickNumber(final String tableName, final int trickNumber);
	/**
	 * Three names, one for each seat.
	 */
	public void onSetPlayerNames(final String tableName, final String the1player, final String the2player, final String the3player);
	public void onSetActivePlayer(final String tableName, final Player activePlayer);
	public void onSetBidValueToMake(final String tableName, final int bidValue);
	public void onSetBidValueToHold(final String tableName, final int bidValue);
	public void onSetPass(final String tableName, final Player position);
	public void onSetGeschoben(final String tableName, final Player position);
	public void onSetGameAnnouncement(final String tableName,
	        final Player position, final GameAnnouncement gameAnnouncement);
	public void onSetResign(final String tableName, final Player position);
	public void onStartDiscarding();
	/**
	 * Passes the skat both before and after discarding.
	 */
	public void onSetDiscardedSkat(final String tableName, final Player position,
	        final CardList skatBefore, final CardList discardedSkat);
	public void onSetPositions(final String tableName, final Player position1,
	        final Player position2, final Player position3);
	public void onStartBidding();
	public void onStartGame(final String tableName);
	public void onSetOuverCards(final String tableName, final Player position,
	        final CardList ouver);
	public void onStartSeries(final String tableName);
	public void onStartPlaying();
	/**
	 * Time is given in seconds as a double, for a seat rather than a table.
	 */
	public void onSetPlayerTime(final Player position, final double seconds);
	/**
	 * Uses SkatSeriesData.SeriesState: PREPARED, RUNNING, WAITING or SERIES_FINISHED.
	 */
	public void onSetSeriesState(final String tableName, final SkatSeriesData.SeriesState seriesState);
	public void onShowPreferences();
	public void onShowStartSkatSeriesDialog();
	public void onShowTable(final SkatTable table);
	public void onShowHelpDialog();
	/**
	 * Lobby entries are keyed by player or table name; the matching onRemove calls take only that
	 * name.
	 */
	public void onUpdateISSLobbyPlayerList(final String playerName, final String language,
	        final long gamesPlayed, final double strength);
	public void onUpdateISSLobbyTableList(final String tableName, final int maxPlayers, final long gamesPlayed, final String player1,
	        final String player2, final String player3);
	public void onRemoveFromISSLobbyPlayerList(final String playerName);
	public void onRemoveFromISSLobbyTableList(final String tableName);
	public void onShowNewVersionAvailableMessage(final String newVersion);
	/**
	 * The one callback that returns an answer: the view's boolean reply to an invitation from the
	 * named ISS user to the given table.
	 */
	public boolean onShowISSTableInvitation(final String issNameInvitor,
	        final String tableId);
	public void onShowCardNotAllowedMessage(final Card card);
	public void onShowMessage(final String pTitle, final String pText);
	public void onCreateSkatTablePanel(final String tableName);
	/**
	 * Passes the whole TablePanelStatus, with every player's ready and left flags.
	 */
	public void onUpdateISSTable(final String tableName, final TablePanelStatus status);
	public void onCloseTabPanel(final String tableName);
	public void onCreateISSTable(final String newTableName, final String issName);

	/**
	 * Unlike onSetBidValueToMake and onSetBidValueToHold, this call carries the bidding seat and a
	 * flag along with the value.
	 */
	public void onSetBid(final String tableName, final Player player, final int bidValue, final boolean madeBid);
}

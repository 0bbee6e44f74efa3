package de.sytevel.games.obnetra;

import de.sytevel.games.obnetra.helper.ObneTraAndroidHandler;

import org.obnetra.control.SkatTable;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData;
import org.obnetra.data.SkatSeriesData;
import org.obnetra.data.Trick;
import org.obnetra.data.iss.TablePanelStatus;
import org.obnetra.gui.ObneTraView;
import org.obnetra.gui.human.AbstractHumanObneTraPlayer;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;

/**
 * Callbacks the game controller uses to drive the Android GUI; most take the table name so that
 * events for several tables can be routed to the right one.
 */
public interface IJSkatAndroidView extends ObneTraView {

	/**
	 * Gets the human player for the GUI
	 * 
	 * @return Human player for the GUI
	 */
	AbstractHumanObneTraPlayer getHumanPlayerForGUI();

	/**
	 * Gets the handler
	 * 
	 * @return Handler
	 */
	ObneTraAndroidHandler getHandler();
	
	/**
	 * Clears the player's hand
	 * 
	 * @param position Player position
	 */
	public void onClearHand(final String tableName, final Player position);

	/**
	 * Clears all cards on the table
	 */
	public void onClearTable(final String tableName);

	/**
	 * Adds a card to the player's hand
	 * 
	 * @param position Player position
	 * @param card Card
	 */
	public void onAddCard(final String tableName,
	        final Player position, final Card card);

	/**
	 * Adds a list of cards to the player's hand
	 * 
	 * @param position Player position
	 * @param cards Cards
	 */
	public void onAddCards(final String tableName,
	        final Player position, final CardList cards);

	/**
	 * Removes a card from the player's hand
	 * 
	 * @param position Player position
	 * @param card Card
	 */
	public void onRemoveCard(final String tableName,
	        final Player position, final Card card);

	/**
	 * Clears all the trick cards on the table
	 */
	public void onClearTrickCards(final String tableName);

	/**
	 * Sets the play order for the current trick
	 * 
	 * @param position Player position
	 */
	public void onSetTrickForeHand(final String tableName, final Player position);

	/**
	 * Sets a trick card for a player
	 * 
	 * @param position Player position
	 * @param card Card
	 */
	public void onSetTrickCard(final String tableName,
	        final Player position, final Card card);

	/**
	 * Plays a trick card for a player
	 * 
	 * @param position Player position
	 * @param card Card
	 */
	public void onPlayTrickCard(final String tableName,
	        final Player position, final Card card);

	/**
	 * Puts cards into another player's skat
	 * 
	 * @param position Player position
	 * @param card Card
	 */
	public void onPutCardIntoSkat(final String tableName,
	        final Player position, final Card card);

	/**
	 * Takes cards from skat
	 * 
	 * @param position Player position
	 * @param card Card
	 */
	public void onTakeCardFromSkat(final String tableName,
	        final Player position, final Card card);

	/**
	 * Shows the skat cards
	 * 
	 * @param skat Skat cards
	 */
	public void onSetSkat(final String tableName, final CardList skat);

	/**
	 * Puts cards into your skat
	 * 
	 * @param card Card
	 */
	public void onPutCardIntoSkat(final String tableName, final Card card);

	/**
	 * Takes cards from skat
	 * 
	 * @param card Card
	 */
	public void onTakeCardFromSkat(final String tableName, final Card card);

	/**
	 * Shows an error message
	 * 
	 * @param pTitle Title of error message
	 * @param pMessage Error message
	 */
	public void onShowErrorMessage(final String pTitle, final String pMessage);

	/**
	 * Shows the about message
	 */
	public void onShowAboutMessage();
	
	/**
	 * Shows the welcome dialog to inform about changes after update.
	 */
	public void onShowWelcomeDialog();
	
	/**
	 * Shows the license dialog to inform about uses license and thirdparty licenses.
	 */
	public void onShowLicenseDialog();
	
	/**
	 * Shows the informations dialog for user input during the training mode.
	 */
	public void onShowTrainingOverview();

	/**
	 * Adds a game result summary
	 * 
	 * @param summary Game summary
	 */
	public void onAddGameResult(final String tableName, final GameSummary summary);
	
	/**
	 * Add all training game results
	 * 
	 * @param gt GameType of the result
	 * @param Won
	 * @param Lost
	 * @param Played
	 * @param AverageScore
	 */
	public void onAddTrainingResult(final GameType gt, final long Won, 
									final long Lost, final long Played, final double AverageScore);
	
	/**
	 * Shows the game results
	 */
	public void onShowGameResults();

	/**
	 * Shows the series results
	 */
	public void onShowSeriesResults();

	/**
	 * Sets the game number
	 * 
	 * @param gameNumber
	 *            Game number
	 */
	public void onSetGameNumber(final String tableName, final int gameNumber);
	
	/**
	 * Sets the new game state
	 * 
	 * @param gameState
	 *            New game state
	 */
	public void onSetGameState(final String tableName, final SkatGameData.GameState gameState);

	/**
	 * Sets the declarer
	 * 
	 * @param declarer Declarer player
	 */
	public void onSetDeclarer(final String tableName, final Player declarer);

	/**
	 * Sets a trick that has been fully played on the given table.
	 */
	void onSetPlayedTrick(final String tableName, final Trick trick);

	/**
	 * Sets the previous completed trick so it can be shown after the table is cleared.
	 */
	void onSetLastTrick(final String tableName, final Trick trick);

	/**
	 * Sets the number of the current trick on the given table.
	 */
	void onSetTrickNumber(final String tableName, final int trickNumber);
	
	/**
	 * Sets all player names
	 * 
	 * @param tableName table name
	 * @param the1player player 1 name
	 * @param the2player player 2 name
	 * @param the3player player 3 name
	 */
	public void onSetPlayerNames(final String tableName, final String the1player, final String the2player, final String the3player);
	
	/**
	 * Sets the active player
	 * 
	 * @param activePlayer
	 *            Player position of the active player
	 */
	public void onSetActivePlayer(final String tableName, final Player activePlayer);
		
	/**
	 * Sets the current bid value to make
	 * 
	 * @param bidValue Bid value
	 */
	public void onSetBidValueToMake(final String tableName, final int bidValue);

	/**
	 * Sets the current "hold" bid value
	 * 
	 * @param bidValue Bid value
	 */
	public void onSetBidValueToHold(final String tableName, final int bidValue);

	/**
	 * Sets a pass for a player's bid
	 * 
	 * @param position Player position
	 */
	public void onSetPass(final String tableName, final Player position);

	/**
	 * Sets that a player has pushed the skat (geschoben)
	 * 
	 * @param position Player position
	 */
	public void onSetGeschoben(final String tableName, final Player position);
	
	/**
	 * Sets the game announcement of a player
	 * 
	 * @param position Player position
	 * @param gameAnnouncement Game type with modifiers
	 */
	public void onSetGameAnnouncement(final String tableName,
	        final Player position, final GameAnnouncement gameAnnouncement);

	/**
	 * Sets the resign of a player
	 * 
	 * @param position Player position
	 */
	public void onSetResign(final String tableName, final Player position);

	/**
	 * Sets that cards are put/taken from skat
	 */
	public void onStartDiscarding();

	/**
	 * Sets cards to discard for a player
	 * 
	 * @param position Player position
	 * @param skatBefore The skat before discarding
	 * @param discardedSkat The discarded cards
	 */
	public void onSetDiscardedSkat(final String tableName, final Player position,
	        final CardList skatBefore, final CardList discardedSkat);

	/**
	 * Sets the positions of the players
	 * 
	 * @param position1 Player 1 position
	 * @param position2 Player 2 position
	 * @param position3 Player 3 position
	 */
	public void onSetPositions(final String tableName, final Player position1,
	        final Player position2, final Player position3);

	/**
	 * Sets that bidding is in progress
	 */
	public void onStartBidding();

	/**
	 * Shows that the game is starting
	 */
	public void onStartGame(final String tableName);

	/**
	 * Sets the ouver cards of a player
	 * 
	 * @param position Player position
	 * @param ouver List of cards in ouverspiel
	 */
	public void onSetOuverCards(final String tableName, final Player position,
	        final CardList ouver);

	/**
	 * Shows that the series is starting
	 */
	public void onStartSeries(final String tableName);

	/**
	 * Sets that playing is in progress
	 */
	public void onStartPlaying();

	/**
	 * Sets the time for a player
	 * 
	 * @param position Player position
	 * @param seconds Seconds to set for the player
	 */
	public void onSetPlayerTime(final Player position, final double seconds);

	/**
	 * Sets the series state
	 * 
	 * @param seriesState Series state
	 */
	public void onSetSeriesState(final String tableName, final SkatSeriesData.SeriesState seriesState);

	/**
	 * Shows the list of preferences
	 */
	public void onShowPreferences();
	
	/**
	 * Shows the skat series dialog
	 */
	public void onShowStartSkatSeriesDialog();
	
	/**
	 * Shows the given table
	 */
	public void onShowTable(final SkatTable table);
	
	/**
	 * Add the help panel to the GUI
	 */
	public void onShowHelpDialog();

	/**
	 * Updates ISS player list
	 * 
	 * @param playerName name of the player
	 * @param language player language
	 * @param gamesPlayed number of games played
	 * @param strength player strength
	 */
	public void onUpdateISSLobbyPlayerList(final String playerName, final String language,
	        final long gamesPlayed, final double strength);

	/**
	 * A new table is created in the ISS lobby
	 * 
	 * @param tableName name of the table
	 * @param maxPlayers number of seats at the table
	 * @param gamesPlayed number of games played at the table
	 * @param player1 player 1 name
	 * @param player2 player 2 name
	 * @param player3 player 3 name
	 */
	public void onUpdateISSLobbyTableList(final String tableName, final int maxPlayers, final long gamesPlayed, final String player1,
	        final String player2, final String player3);

	/**
	 * Removes a player from the ISS player list
	 * 
	 * @param playerName Player name
	 */
	public void onRemoveFromISSLobbyPlayerList(final String playerName);

	/**
	 * Removes a table from the ISS table list
	 * 
	 * @param tableName Table name
	 */
	public void onRemoveFromISSLobbyTableList(final String tableName);

	/**
	 * Shows a new version message
	 * 
	 * @param newVersion New version of the program
	 */
	public void onShowNewVersionAvailableMessage(final String newVersion);

	/**
	 * Shows an ISS table invitation dialog
	 * 
	 * @param issNameInvitor Name of inviting player
	 * @param tableId Inviting table identifier
	 * @result true: invitation accepted false: invitation not accepted
	 */
	public boolean onShowISSTableInvitation(final String issNameInvitor,
	        final String tableId);

	/**
	 * Shows that the card can't be played because not allowed
	 * 
	 * @param card Played Card
	 */
	public void onShowCardNotAllowedMessage(final Card card);

	/**
	 * Show a generic message
	 * 
	 * @param pTitle the title
	 * @param pText Message
	 */
	public void onShowMessage(final String pTitle, final String pText);

	/**
	 * Create the GUI logic for a table panel
	 * 
	 * @param tableName table name
	 */
	public void onCreateSkatTablePanel(final String tableName);

	/**
	 * Updates the GUI for a table panel
	 * 
	 * @param tableName table name
	 * @param status Panel status
	 */
	public void onUpdateISSTable(final String tableName, final TablePanelStatus status);

	/**
	 * Closes a table panel
	 * 
	 * @param tableName table name
	 */
	public void onCloseTabPanel(final String tableName);
		
	/**
	 * Create table for session-based game sessions
	 * 
	 * @param newTableName table name to create
	 * @param issName ISS login name of the table creator
	 */
	public void onCreateISSTable(final String newTableName, final String issName);
}

package de.sytevel.games.obnetra;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import de.sytevel.games.obnetra.helper.VisualFactory;
import de.sytevel.games.obnetra.skat.part.ActivePlayer;
import de.sytevel.games.obnetra.skat.part.DeskCards;
import de.sytevel.games.obnetra.skat.part.GameEnd;
import de.sytevel.games.obnetra.skat.part.Player;
import de.sytevel.games.obnetra.skat.part.PlayerHuman;
import de.sytevel.games.obnetra.skat.part.SkatBlock;
import de.sytevel.games.obnetra.skat.part.TrickCards;
import de.sytevel.games.obnetra.skat.part.UserControl;
import de.sytevel.games.obnetra.statistics.StatisticTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.obnetra.control.SkatTable;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.ObneTraOptions;
import org.obnetra.data.SavePathResolver;
import org.obnetra.data.SkatGameData;
import org.obnetra.data.SkatSeriesData;
import org.obnetra.data.SkatTableOptions;
import org.obnetra.data.Trick;
import org.obnetra.data.iss.TablePanelStatus;
import org.obnetra.gui.action.ObneTraAction;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.player.PlayerType;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;

public class SkatTableActivity extends AbstractSkatTable {

	private static final String TAG = "SkatTableActivity";

	private static final int LAYOUT = R.layout.skat;

	public static final String SAVEGAME = "AndroidSaveGame.asg";
	
	/* Play areas on the screen */
	private Player oPlayer1;
	private Player oPlayer2;
	private PlayerHuman oPlayerHuman;
	private UserControl oUserControl;

	private ImageView oImageSkat;

	private ActivePlayer oActivePlayerPart;
	private TrickCards oTrickCards;
	private DeskCards oDeskCards;
	private SkatBlock oSkatBlock;
	private GameEnd oGameEnd;

	/* The layouts for the areas on the screen */
	private RelativeLayout oLayoutControl; 
	private RelativeLayout oLayoutPlayer1;
	private RelativeLayout oLayoutPlayer2;
	private RelativeLayout oLayoutPlayerHuman;
	private RelativeLayout oLayoutActivePlayer;
	private RelativeLayout oLayoutTrickCards;
	private RelativeLayout oLayoutDeskCards;
	private RelativeLayout oLayoutSkatblock;
	private RelativeLayout oLayoutAdvertisement;
	private RelativeLayout oLayoutGameEnd;

	private AdView adView;
	
	/*
	 * (non-Javadoc)
	 * @see AbstractSkatTable#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The order matters here. Options are written before initGame reads them. The layout views
		// are loaded before addAdvertisementLayout, which uses oLayoutAdvertisement. The human
		// view exists before startGameThread receives it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LAYOUT);
		Log.d(TAG, "onCreate");

		updateSkatOptions();

		this.loadLayoutViews();
		this.addAdvertisementLayout();

		// Both lists are filled in the same seat order: com1, com2, human. Entry i of playertypes
		// belongs to entry i of playerNames.
		final ArrayList<PlayerType> playertypes = new ArrayList<>();
		final ArrayList<String> playerNames = new ArrayList<>();

		boolean hint = false;

		// The stored preference value is matched by suffix. Any value that matches neither branch
		// makes the player RANDOM.
		String tCom1 = oPrefs.getString("option_player1", "com1algorithm");
		if (tCom1.endsWith("com1algorithm") || tCom1.endsWith("com1neu")) {
			playertypes.add(PlayerType.ALGORITHMIC);
		} else if (tCom1.endsWith("com1neu")) {
			hint = true;
			playertypes.add(PlayerType.NEWALGORITHM);
		} else {
			playertypes.add(PlayerType.RANDOM);
		}
		playerNames.add("Open");

		String tCom2 = oPrefs.getString("option_player2", "com2algorithm");
		if (tCom2.endsWith("com2algorithm") || tCom2.endsWith("com2neu")) {
			playertypes.add(PlayerType.ALGORITHMIC);
		} else if (tCom2.endsWith("com2neu")) {
			hint = true;
			playertypes.add(PlayerType.NEWALGORITHM);
		} else {
			playertypes.add(PlayerType.RANDOM);
		}
		playerNames.add("Open");

		// The hint toast appears only when hint was set in one of the branches above.
		if (hint) {
			Toast.makeText(this, R.string.comhint, Toast.LENGTH_LONG).show();
		}

		playertypes.add(PlayerType.HUMAN);
		playerNames.add("Klaus");

		this.initGame(playertypes, playerNames);
		this.startGameThread(oPlayerHuman);
	}

	/**
	 * Load UI layout elements and create the content of the playarea
	 */
	private void loadLayoutViews() {

		final RelativeLayout tBG = (RelativeLayout) this
				.findViewById(R.id.SKATTABLE);
		tBG.setBackgroundResource(this.getResources().getIdentifier(
				oPrefs.getString("option_tablebg", "bg_brown"), "drawable",
				getPackageName()));
		
		// The same preference key chooses the player type in onCreate and the string resource for
		// the display name here. Each stored value therefore needs a string resource of the same
		// name.
		oPlayer1 = Player
				.getInstance(
						R.layout.layout_player1,
						oPrefs.getString("option_deckcolor", "blue"),
						this.getResources().getString(
								this.getResources().getIdentifier(
										oPrefs.getString(
												"option_player1",
												"com1algorithm"), "string",
										getPackageName())), true, this);
		oCom1Position = oPlayer1.getCurrentPosition();

		oPlayer2 = Player
				.getInstance(
						R.layout.layout_player2,
						oPrefs.getString("option_deckcolor", "blue"),
						this.getResources().getString(
								this.getResources().getIdentifier(
										oPrefs.getString(
												"option_player2",
												"com2algorithm"), "string",
										getPackageName())), false, this);
		oCom2Position = oPlayer2.getCurrentPosition();

		oPlayerHuman = PlayerHuman.getInstance(this);
		oPlayerPosition = oPlayerHuman.getCurrentPosition();

		// The three dealer checks run in order, so if several players report being dealer, the
		// last match (oPlayer2) wins.
		if (oPlayerHuman.isDealer()) {
			oDealer = oPlayerHuman.getCurrentPosition();
		}
		if (oPlayer1.isDealer()) {
			oDealer = oPlayer1.getCurrentPosition();
		}
		if (oPlayer2.isDealer()) {
			oDealer = oPlayer2.getCurrentPosition();
		}

		// Create user control
		oUserControl = UserControl.getInstance(this);
		
		// Create trick cards view
		oTrickCards = TrickCards.getInstance(this);

		// Create desk cards view
		if (oPrefs.getBoolean("option_card_dynamic", true)) {
			// Place cards dynamically to the desk
			oDeskCards = DeskCards.getInstance(this, DeskCards.DYNAMIC);
		} else {
			// Place cards static to the desk
			oDeskCards = DeskCards.getInstance(this, DeskCards.STATIC);
		}

		// Find layout elements
		oImageSkat = (ImageView) this.findViewById(R.id.SKATBLOCKIMG);
		oLayoutActivePlayer = (RelativeLayout) this
				.findViewById(R.id.ACTIVEPLAYER);
		oLayoutPlayer1 = (RelativeLayout) this.findViewById(R.id.PLAYER1);
		oLayoutPlayer2 = (RelativeLayout) this.findViewById(R.id.PLAYER2);
		oLayoutPlayerHuman = (RelativeLayout) this
				.findViewById(R.id.PLAYERHUMAN);
		oLayoutAdvertisement = (RelativeLayout) this.findViewById(R.id.ADVERT);
		oLayoutControl = (RelativeLayout) findViewById(R.id.CONTROL);
		oLayoutTrickCards = (RelativeLayout) findViewById(R.id.TRICKCARDS);
		oLayoutDeskCards = (RelativeLayout) findViewById(R.id.DESKCARDS);
		oLayoutSkatblock = (RelativeLayout) findViewById(R.id.SKATBLOCK);
		oLayoutGameEnd = (RelativeLayout) findViewById(R.id.GAMEEND);

		oImageSkat.setOnClickListener(new SkatBlockListener());

		if (oPrefs.getBoolean("option_trickcards", true)) {
			oTrickCards.enable();
		} else {
			oTrickCards.disable();
		}

		// Fill the views
		addLayoutContent();
	}

	/**
	 * Checks if the optional DonateApp is installed on the device.
	 * 
	 * @return Flag if the DonateApp is installed
	 */
	private boolean hasInstalledDonateApp() {
		
		// The package lookup throws NameNotFoundException when the package is missing. Reaching
		// result = true therefore means the package is installed.
		boolean result = false;
		
		try {
			getPackageManager().getApplicationInfo("de.sytevel.games.obnetra.donate", 0 );
			result = true;
		} catch( final PackageManager.NameNotFoundException e ) {
			// DonateApp is not installed
		}

		return result;
	}
	
	/**
	 * Add space for the advertisement banner
	 * but only if the app is started without the donate app
	 * from Android marked on the device
	 */
	private void addAdvertisementLayout() {

		// The banner is created and loaded only when the donate package is absent. Without the
		// banner, the advertisement area stays empty.
		if (!hasInstalledDonateApp()) {
			// Create the adView.
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			
			// Initiate a generic request to load it with an ad.
			final AdRequest adRequest = new AdRequest();
			
			oLayoutAdvertisement.addView(adView);
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Start the animation for the skatblock
	 */
	public void startUnreadSkatblockAnimation() {
		oImageSkat.startAnimation(VisualFactory.createSkatblockAnimation(this));
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see AbstractSkatTable#onResume()
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		// The fullscreen flag is set again on every resume, after the superclass runs and before
		// the game continues.
		super.onResume();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.resumeGame();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see AbstractSkatTable#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see AbstractSkatTable#onPause()
	 */
	@Override
	public void onPause() {
		// The game is paused before the activity gives up the foreground.
		Log.d(TAG, "onPause");
		this.pauseGame();
		super.onPause();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see AbstractSkatTable#onRestart()
	 */
	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();
	}

	/**
	 * Show the table elements
	 */
	@Override
	public void showTable() {

		// The game end and skat block overlays are hidden whenever the table is shown.
		oLayoutGameEnd.setVisibility(View.INVISIBLE);
		oLayoutSkatblock.setVisibility(View.INVISIBLE);

		oLayoutActivePlayer.setVisibility(View.VISIBLE);
		oLayoutPlayer1.setVisibility(View.VISIBLE);
		oLayoutPlayer2.setVisibility(View.VISIBLE);
		oLayoutPlayerHuman.setVisibility(View.VISIBLE);
		oLayoutControl.setVisibility(View.VISIBLE);
		oLayoutTrickCards.setVisibility(View.VISIBLE);
		oLayoutDeskCards.setVisibility(View.VISIBLE);
		oImageSkat.setVisibility(View.VISIBLE);
		findViewById(R.id.SKATBLOCKTEXT).setVisibility(View.VISIBLE);
	}

	/**
	 * Hide table elements
	 */
	@Override
	public void hideTable() {

		oLayoutActivePlayer.setVisibility(View.INVISIBLE);
		oLayoutPlayer1.setVisibility(View.INVISIBLE);
		oLayoutPlayer2.setVisibility(View.INVISIBLE);
		oLayoutPlayerHuman.setVisibility(View.INVISIBLE);
		oLayoutControl.setVisibility(View.INVISIBLE);
		oLayoutTrickCards.setVisibility(View.INVISIBLE);
		oLayoutDeskCards.setVisibility(View.INVISIBLE);
		oImageSkat.setVisibility(View.INVISIBLE);
		findViewById(R.id.SKATBLOCKTEXT).setVisibility(View.INVISIBLE);
	}

	/**
	 * Add content to the table layout
	 */
	public void addLayoutContent() {

		// Each container is emptied before its view is added. An Android view that already has a
		// parent cannot be added to a second one, so this method can be called again.
		oLayoutPlayer1.removeAllViews();
		oLayoutPlayer1.addView(oPlayer1.getView());

		oLayoutPlayer2.removeAllViews();
		oLayoutPlayer2.addView(oPlayer2.getView());

		oLayoutPlayerHuman.removeAllViews();
		oLayoutPlayerHuman.addView(oPlayerHuman.getView());

		oLayoutTrickCards.removeAllViews();
		oLayoutTrickCards.addView(oTrickCards.getView());

		oLayoutDeskCards.removeAllViews();
		oLayoutDeskCards.addView(oDeskCards.getView());

		oActivePlayerPart = ActivePlayer.getInstance(this);
		oActivePlayerPart.disable();

		oLayoutActivePlayer.removeAllViews();
		oLayoutActivePlayer.addView(oActivePlayerPart.getView());

		oLayoutControl.removeAllViews();
		oUserControl = UserControl.getInstance(this);
		oLayoutControl.addView(oUserControl.getView());

		// Add a new empty block to the layout
		oLayoutSkatblock.removeAllViews();
		oSkatBlock = new SkatBlock(oPrefs, this);
		oLayoutSkatblock.addView(oSkatBlock.getView());
		// A fresh, empty skat block is created and kept out of the layout until a click or the end
		// of the series opens it.
		oLayoutSkatblock.setVisibility(View.GONE);

		// Add game end layout
		oLayoutGameEnd.removeAllViews();
		oGameEnd = new GameEnd(oPrefs, this);
		oLayoutGameEnd.addView(oGameEnd.getGameEndView());

		// If the game end view reports itself as opened, that state is shown again and the table
		// is hidden behind it.
		if (oGameEnd.isOpened()) {
			oLayoutGameEnd.setVisibility(View.VISIBLE);
			this.hideTable();
		} else {
			oLayoutGameEnd.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clean up actions on end of game
	 */
	@Override
	public void endGame() {
		super.endGame();
	}

	/**
	 * Update ObneTra options
	 */
	public void updateSkatOptions() {

		final String ruleSet = oPrefs.getString("option_skat_ruleset", "ISPA");

		final ObneTraOptions options = ObneTraOptions.instance(new SavePathResolver() {
			@Override
			public String getDefaultSavePath() {
				return getBaseContext().getExternalCacheDir().getAbsolutePath()
						+ File.separator;
			}
		});

		// The stored rule set is upper-cased before valueOf. A value with no matching enum
		// constant throws IllegalArgumentException.
		options.setRules(SkatTableOptions.RuleSet.valueOf(ruleSet.toUpperCase()));
		options.setPlayContra(oPrefs.getBoolean("option_skat_playcontra", true));
		options.setContraAfterBid18(oPrefs.getBoolean(
				"option_skat_playcontraafterbid18", false));
		options.setPlayBock(oPrefs.getBoolean("option_skat_playbock", true));
		options.setBockEventLostGrand(oPrefs.getBoolean(
				"option_skat_bockafterlostgrand", true));
		options.setBockEventLostWith60(oPrefs.getBoolean(
				"option_skat_bockafter6060", true));
		options.setBockEventLostAfterContra(oPrefs.getBoolean(
				"option_skat_bockafterlostcontra", true));
		options.setBockEventContraReAnnounced(oPrefs.getBoolean(
				"option_skat_bockaftercontrareannounced", false));
		options.setBockEventPlayerHasX00Points(oPrefs.getBoolean(
				"option_skat_bockplayerhasx00points", false));
		options.setPlayRamsch(oPrefs.getBoolean("option_skat_playramsch", true));
		options.setSchieberRamsch(oPrefs.getBoolean(
				"option_skat_schieberamsch", false));
		options.setSchieberRamschJacksInSkat(oPrefs.getBoolean(
				"option_skat_schieberamschdiscardjacks", false));
		options.setRamschEventNoBid(oPrefs.getBoolean(
				"option_skat_ramschafterallpassed", true));
		options.setRamschEventRamschAfterBock(oPrefs.getBoolean(
				"option_skat_ramschafterbock", false));
		options.setRamschGrandHandPossible(oPrefs.getBoolean(
				"option_skat_ramschgrandhandpossible", false));

		// Only the exact value "lasttrick" selects LAST_TRICK. Any other stored value gives the
		// skat to the loser.
		if (oPrefs.getString("option_skat_ramschskatowner", "lasttrick")
				.equals("lasttrick")) {
			options.setRamschSkatOwner(SkatTableOptions.RamschSkatOwner.LAST_TRICK);
		} else {
			options.setRamschSkatOwner(SkatTableOptions.RamschSkatOwner.LOSER);
		}

		options.setIssAddress(oPrefs.getString("option_issserver",
				"skatgame.net"));
		options.setIssPort(Integer.parseInt(oPrefs.getString("option_issserverport", "8000")));

		// The options are written out only after every setter above has run.
		options.saveObneTraProperties();
	}

	// --------------------------------------------------------- //
	// Implement base methods for table actions
	// --------------------------------------------------------- //

	/**
	 * Enable the 'Game ready' button in user control
	 * 
	 * @param pEnable
	 *            Flag if the button is enabled
	 */
	@Override
	public void enableUserControlReadyButton(final boolean pEnable) {
		oUserControl.enableReadyButton(pEnable);
	}

	/**
	 * Sorts the human player's cards
	 * 
	 * @param pGameType
	 *            GameType
	 */
	@Override
	public void sortUserCards(final GameType pGameType) {

		oCurrentGameType = pGameType;
		oPlayerHuman.sort(pGameType);
	}

	/**
	 * Looking for the winner card in given trick
	 * 
	 * @param pTrick
	 *            Trick to define winner card in
	 * @return The winner card
	 */
	private Card getWinnerCard(final Trick pTrick) {

		// The trick winner is matched against the human and then com1. Any other winner falls
		// through to com2's card.
		Card result = null;

		if (oPlayerPosition == pTrick.getTrickWinner()) {
			result = pTrick.getCard(getTrickPosition(pTrick, oPlayerPosition));
		} else if (oCom1Position == pTrick.getTrickWinner()) {
			result = pTrick.getCard(getTrickPosition(pTrick, oCom1Position));
		} else {
			result = pTrick.getCard(getTrickPosition(pTrick, oCom2Position));
		}

		return result;
	}

	/**
	 * Add a trick card of the human player
	 * 
	 * @param pTrick
	 *            Last trick
	 */
	private void addHumanTrick(final Trick pTrick) {

		boolean tWins = false;

		if (oPlayerPosition == pTrick.getTrickWinner()) {
			tWins = true;
		}
		oTrickCards.addHumanTrickCard(
				pTrick.getCard(getTrickPosition(pTrick, oPlayerPosition)),
				tWins);
	}

	/**
	 * Add a trick card of computer player 1
	 * 
	 * @param pTrick
	 *            Last trick
	 */
	private void addCom1Trick(final Trick pTrick) {

		boolean tWins = false;

		if (oCom1Position == pTrick.getTrickWinner()) {
			tWins = true;
		}

		oTrickCards.addCom1TrickCard(
				pTrick.getCard(getTrickPosition(pTrick, oCom1Position)), tWins);
	}

	/**
	 * Add a trick card of computer player 2
	 * 
	 * @param pTrick
	 *            Last trick
	 */
	private void addCom2Trick(final Trick pTrick) {

		boolean tWins = false;

		if (oCom2Position == pTrick.getTrickWinner()) {
			tWins = true;
		}

		oTrickCards.addCom2TrickCard(
				pTrick.getCard(getTrickPosition(pTrick, oCom2Position)), tWins);
	}

	/**
	 * Getter for the oPlayerPosition field
	 * 
	 * @return oPlayerPosition
	 */
	@Override
	public org.obnetra.util.Player getPlayerPosition() {
		return oPlayerPosition;
	}

	/**
	 * Getter for the oCom1Position field
	 * 
	 * @return oCom1Position
	 */
	@Override
	public org.obnetra.util.Player getCom1Position() {
		return oCom1Position;
	}

	/**
	 * Getter for the oCom2Position field
	 * 
	 * @return oCom2Position
	 */
	@Override
	public org.obnetra.util.Player getCom2Position() {
		return oCom2Position;
	}

	/**
	 * Defines and returns the position in the trick for given position
	 * 
	 * @param pTrick
	 *            Row of cards in the trick
	 * @param pPlayer
	 *            Position of player actually playing one of the cards
	 * @return Position (player) in the trick
	 */
	@Override
	public org.obnetra.util.Player getTrickPosition(final Trick pTrick, final org.obnetra.util.Player pPlayer) {

		// Only forehand and middlehand are compared. Any other value of pPlayer, including null,
		// maps to REARHAND.
		org.obnetra.util.Player result = null;

		if (pTrick.getForeHand() == pPlayer) {
			result = org.obnetra.util.Player.FOREHAND;
		} else if (pTrick.getMiddleHand() == pPlayer) {
			result = org.obnetra.util.Player.MIDDLEHAND;
		} else {
			result = org.obnetra.util.Player.REARHAND;
		}
		return result;

	}

	/**
	 * Gives the chooses discard cards to the caller
	 * 
	 * @return oPlayerHuman.putStock
	 */
	@Override
	public CardList getDiscardedCards() {
		return oPlayerHuman.putStock();
	}

	/**
	 * Start card listener for human player
	 */
	public void enableHumanCardListener() {
		oPlayerHuman.enableCardListener();
	}

	@Override
	public void onShowTable(final SkatTable table) {
		// not used for the moment
	}

	@Override
	public void onStartSeries(final String tableName) {
		// not used for the moment
	}

	@Override
	public void onShowSeriesResults() {
		// not used for the moment
	}

	@Override
	public void onStartGame(final String tableName) {
		// not used for the moment
	}

	@Override
	public void onStartBidding() {
		// not used for the moment
	}

	@Override
	public void onStartDiscarding() {
		// not used for the moment
	}

	@Override
	public void onStartPlaying() {
		// not used for the moment
	}

	@Override
	public void onShowGameResults() {
		// not used for the moment
	}

	@Override
	public void onSetGameState(final String tableName,
			final org.obnetra.data.SkatGameData.GameState pState) {

		oCurrentGameState = pState;

		switch (pState) {
		case DEALING:
			// Clear cards from last game
			oDeskCards.clear();
			oTrickCards.clearTrickCards(true);
			oPlayer1.showCards();
			oPlayer2.showCards();
			oPlayerHuman.showCards();
			break;
		case BIDDING:

			if (oUnreadBlock) {
				startUnreadSkatblockAnimation();
			}
			break;
		case RAMSCH_GRAND_HAND_ANNOUNCING:
			oPlayer1.disableBidding();
			oPlayer2.disableBidding();
			if (oPrefs.getBoolean("option_skat_ramschgrandhandpossible", false)) {
				oPlayerHuman.askForGrandHand();
			} else {
				// Without the grand hand option, the human bidding controls are disabled. The
				// calling thread then waits one second before Schieberamsch starts. An interrupt
				// only ends the wait early, and the action is still triggered.
				oPlayerHuman.disableBidding();
				try {
					Thread.sleep(1000);
				} catch (final InterruptedException e) {
					// Stop waiting
				}
				triggerAction(new ObneTraActionEvent(ObneTraAction.PLAY_SCHIEBERAMSCH));
			}
			break;
		case SCHIEBERAMSCH:
			oIsPlayingRamsch = true;
			oPlayerHuman.askForTakeSkat();
			break;
		case PICKING_UP_SKAT:
			oPlayer1.disableBidding();
			oPlayer2.disableBidding();
			oPlayerHuman.disableBidding();
			// The control bar is rebuilt with the game type chooser only when the human is
			// declarer.
			if (oPlayerHuman.isCurrentDeclarer()) {
				oLayoutControl.removeAllViews();
				oLayoutControl.addView(oUserControl.getView());
				oUserControl.setGameType(oPlayerHuman.getCurrentGameType());
				oUserControl.enable();
			}
			break;
		case TRICK_PLAYING:
			oDeskCards.setVisible();
			oTrickCards.setVisible();
			oPlayerHuman.fireCardOnClick(true);
			oPlayerHuman.enableCardListener();
			oActivePlayerPart.enable();
			// Game starts now, no button is needed on the layout now
			oLayoutControl.removeAllViews();
			break;
		case GAME_OVER:
			// Clear players for new game
			oCurrentGameType = GameType.CLUBS;
			oPlayer1.newGame();
			oPlayer2.newGame();
			oPlayerHuman.newGame();
			// Clear flags
			oIsPlayingRamsch = false;
			oDealer = null;
			oHasToHold = false;
			break;
		default:
			// not used states
		}
	}

	@Override
	public void onCreateISSTable(final String tableName, final String loginName) {
		// not used for the moment
	}

	@Override
	public void onCreateSkatTablePanel(final String name) {
		// not used for the moment
	}

	@Override
	public void onCloseTabPanel(final String name) {
		// not used for the moment
	}

	@Override
	public void onShowAboutMessage() {
		// not used for the moment
	}

	@Override
	public void onShowCardNotAllowedMessage(final Card card) {

		// A rejected card goes back into the human's hand, is flagged as an error card and the
		// hand is sorted again. A null card is ignored.
		if (card != null) {
			oPlayerHuman.canPlayCard();
			oPlayerHuman.addCard(card);
			oPlayerHuman.defineAsErrorCard(card);
			oPlayerHuman.sort(oCurrentGameType);
		}
	}

	@Override
	public void onShowNewVersionAvailableMessage(final String newVersion) {
		// not used for the moment
	}

	@Override
	public void onShowPreferences() {
		// not used for the moment
	}

	@Override
	public void onShowTrainingOverview() {
		// not used for the moment
	}

	@Override
	public void onAddCard(final String tableName,
			final org.obnetra.util.Player player, final Card card) {

		if (player == oPlayerPosition) {
			// human player have to sort the cards
			oPlayerHuman.addCard(card);
		}
	}

	@Override
	public void onAddCards(final String tableName,
			final org.obnetra.util.Player player, final CardList cards) {

		// The incoming cards are copied into a new list and sorted by the current game type. A
		// player that matches no seat is ignored.
		final CardList tCards = new CardList();

		for (final Card tCard : cards.getImmutableCopy()) {
			tCards.add(tCard);
		}

		tCards.sort(oCurrentGameType);

		if (player == oPlayerPosition) {
			oPlayerHuman.putCards(tCards);
		} else if (player == oCom1Position) {
			oPlayer1.addCards(tCards);
			oPlayer1.addDeckCards();
		} else if (player == oCom2Position) {
			oPlayer2.addCards(tCards);
			oPlayer2.addDeckCards();
		}
	}

	@Override
	public void onRemoveCard(final String tableName,
			final org.obnetra.util.Player player, final Card card) {
		// not used for the moment
	}

	@Override
	public void onClearHand(final String tableName,
			final org.obnetra.util.Player player) {
		// not used for the moment
	}

	/**
	 * Only the opponents' bids are shown here. The first call for a player
	 * shows the bid, the next one shows the hold.
	 */
	@Override
	public void onSetBid(final String tableName,
			final org.obnetra.util.Player player, final int bidValue,
			final boolean madeBid) {

		// oHasToHold is one flag shared by all three seats, not one per player. It flips on every
		// call, so odd calls are shown as a bid and even calls as a hold, whichever opponent makes
		// them. Changing the order of bid events changes which label each value gets.
		if (player == oCom1Position) {
			if (!oHasToHold) {
				oPlayer1.setBid(bidValue);
				oHasToHold = true;
			} else {
				oPlayer1.setHold(bidValue);
				oHasToHold = false;
			}
		} else if (player == oCom2Position) {
			if (!oHasToHold) {
				oPlayer2.setBid(bidValue);
				oHasToHold = true;
			} else {
				oPlayer2.setHold(bidValue);
				oHasToHold = false;
			}
		} else if (player == oPlayerPosition) {
			// Nothing to show by human player
			if (!oHasToHold) {
				oHasToHold = true;
			} else {
				oHasToHold = false;
			}
		}
	}

	@Override
	public void onSetPass(final String tableName,
			final org.obnetra.util.Player player) {
		// Add players who passed to the list
		oPassedPlayers.add(player);

		if (player == oCom1Position) {
			// The opponent's pass is shown with the last value from onSetBidValueToMake, not a
			// value carried by this event.
			oPlayer1.setPass(oCurrentBidValue);
		}

		if (player == oCom2Position) {
			oPlayer2.setPass(oCurrentBidValue);
		}

		// A pass by forehand, whoever sits there, ends a pair after its bid: the flag flips back
		// so that the next bid shows as a bid. Passes from other seats leave it unchanged.
		if (player == org.obnetra.util.Player.FOREHAND) {
			if (!oHasToHold) {
				oHasToHold = true;
			} else {
				oHasToHold = false;
			}
		}
	}

	@Override
	public void onSetPositions(final String tableName,
	final org.obnetra.util.Player leftPosition,
	final org.obnetra.util.Player rightPosition,
	final org.obnetra.util.Player playerPosition) {

		// Clear the players
		oPlayerHuman.newGame();
		oPlayer1.newGame();
		oPlayer2.newGame();

		oPlayerHuman.setCurrentPosition(playerPosition);
		oPlayer1.setCurrentPosition(leftPosition);
		oPlayer2.setCurrentPosition(rightPosition);

		oPlayerPosition = playerPosition;
		oCom1Position = leftPosition;
		oCom2Position = rightPosition;

		// The dealer is whichever seat is REARHAND. If no seat matches, oDealer keeps its earlier
		// value, which GAME_OVER sets to null.
		if (org.obnetra.util.Player.REARHAND == oPlayerPosition) {
			oDealer = oPlayerPosition;
		}
		if (org.obnetra.util.Player.REARHAND == oCom1Position) {
			oDealer = oCom1Position;
		}
		if (org.obnetra.util.Player.REARHAND == oCom2Position) {
			oDealer = oCom2Position;
		}

		if (oDealer == oPlayerPosition) {
			oPlayerHuman.setDealer();
		}
		if (oDealer == oCom1Position) {
			oPlayer1.setDealer();
		}
		if (oDealer == oCom2Position) {
			oPlayer2.setDealer();
		}
	}

	@Override
	public void onSetTrickCard(final String tableName,
			final org.obnetra.util.Player position, final Card card) {
		// not used for the moment
	}

	@Override
	public void onSetLastTrick(final String tableName, final Trick trick) {
		// not used for the moment
	}

	@Override
	public void onClearTrickCards(final String tableName) {
		// not used for the moment
	}

	@Override
	public void onPlayTrickCard(final String tableName,
			final org.obnetra.util.Player position, final Card card) {

		// Only opponent cards are removed here. An ouvert declarer loses the named face-up card,
		// while everyone else loses one face-down card. The played card always appears on the
		// desk.
		if (position == oCom1Position) {
			if (oOvert && oPlayer1.isCurrentDeclarer()) {
				oPlayer1.removeOuvertCard(card.toString());
			} else {
				oPlayer1.removeDeckCard();
			}
		} else if (position == oCom2Position) {
			if (oOvert && oPlayer2.isCurrentDeclarer()) {
				oPlayer2.removeOuvertCard(card.toString());
			} else {
				oPlayer2.removeDeckCard();
			}
		}

		oDeskCards.playedCard(position, card);
	}

	@Override
	public void onSetGameAnnouncement(final String tableName,
			final org.obnetra.util.Player declarer, final GameAnnouncement ann) {

		oSkatBlock.setGameAnnouncement(ann);
		oGameEnd.setGameAnnouncement(ann);

		// A null declarer updates only the skat block and the game end view.
		if (declarer != null) {
			this.sortUserCards(ann.getGameType());
			oPlayerHuman.disableBidding();
			oPlayer1.disableBidding();
			oPlayer2.disableBidding();

			// oOvert is set for every announced game. onPlayTrickCard uses it to decide how an
			// opponent's card leaves the hand.
			if (ann.isOuvert()) {
				oOvert = true;
				if (oPlayer1.isCurrentDeclarer()) {
					oPlayer1.showOuvertCards(oCurrentGameType);
				}
				if (oPlayer2.isCurrentDeclarer()) {
					oPlayer2.showOuvertCards(oCurrentGameType);
				}
			} else {
				oOvert = false;
			}

			if (oPlayerHuman.isCurrentDeclarer()) {
				oPlayerHuman.isDeclarer(ann.getGameType());
			}

			if (oPlayer1.isCurrentDeclarer()) {
				oPlayer1.isDeclarer(ann.getGameType());
			}

			if (oPlayer2.isCurrentDeclarer()) {
				oPlayer2.isDeclarer(ann.getGameType());
			}
		}
	}

	@Override
	public void onSetSeriesState(final String tableName,
			final org.obnetra.data.SkatSeriesData.SeriesState state) {

		oCurrentSeriesState = state;

		switch (state) {
		case SERIES_FINISHED:
			// Open the SkatBlock and show the statistics
			oSkatBlock.startOpenAnimationAndExit();
			oLayoutSkatblock.setVisibility(View.VISIBLE);
			break;
		default:
			// other states, we'll do nothing
			break;
		}
	}

	@Override
	public void onAddGameResult(final String tableName,
			final GameSummary pGameSummary) {

		oSkatBlock.addGameSummary(pGameSummary);
		oGameEnd.setGameSummary(pGameSummary);
		
		this.hideTable();
		// Open the game end view
		oLayoutGameEnd.setVisibility(View.VISIBLE);
		// After each result, the skat block holds an unread entry. At the next BIDDING state this
		// starts the skat block animation.
		oGameEnd.setOpened(true);

		// Skatblock is not empty anymore
		oUnreadBlock = true;
	}

	@Override
	public void onShowHelpDialog() {
		// not used for the moment
	}

	@Override
	public void onShowLicenseDialog() {
		// not used for the moment
	}

	@Override
	public void onShowWelcomeDialog() {
		// not used for the moment
	}

	@Override
	public void onClearTable(final String tableName) {
		// not used for the moment
	}

	@Override
	public void onSetBidValueToMake(final String tableName, final int bidValue) {
		oCurrentBidValue = bidValue;
	}

	@Override
	public void onSetBidValueToHold(final String tableName, final int bidValue) {
		// not used for the moment
	}

	@Override
	public void onSetTrickForeHand(final String tableName,
			final org.obnetra.util.Player trickForeHand) {
		// not used for the moment
	}

	@Override
	public void onTakeCardFromSkat(final String tableName, final Card card) {
		// not used for the moment
	}

	@Override
	public void onTakeCardFromSkat(final String tableName,
			final org.obnetra.util.Player player, final Card card) {
		// not used for the moment
	}

	@Override
	public void onPutCardIntoSkat(final String tableName, final Card card) {
		// not used for the moment
	}

	@Override
	public void onPutCardIntoSkat(final String tableName,
			final org.obnetra.util.Player player, final Card card) {
		// not used for the moment
	}

	@Override
	public void onShowStartSkatSeriesDialog() {
		// not used for the moment
	}

	@Override
	public void onUpdateISSLobbyPlayerList(final String playerName,
			final String language, final long gamesPlayed,
			final double strength) {
		// not used for the moment
	}

	@Override
	public void onRemoveFromISSLobbyPlayerList(final String playerName) {
		// not used for the moment
	}

	@Override
	public void onUpdateISSLobbyTableList(final String tableName,
			final int maxPlayers, final long gamesPlayed,
			final String player1, final String player2, final String player3) {
		// not used for the moment
	}

	@Override
	public void onRemoveFromISSLobbyTableList(final String tableName) {
		// not used for the moment
	}

	@Override
	public void onSetResign(final String tableName,
			final org.obnetra.util.Player player) {
		// not used for the moment
	}

	@Override
	public void onSetActivePlayer(final String tableName,
			final org.obnetra.util.Player player) {
		oActivePlayer = player;

		// The human may play only when it is the human's turn during trick playing. The active
		// player marker is updated in every state.
		if (oCurrentGameState == SkatGameData.GameState.TRICK_PLAYING
				&& oActivePlayer == oPlayerPosition) {
			oPlayerHuman.canPlayCard();
		}
		if (oActivePlayer == oPlayerPosition) {
			oActivePlayerPart.setHumanActive();
		}
		if (oActivePlayer == oCom1Position) {
			oActivePlayerPart.setCom1Active();
		}
		if (oActivePlayer == oCom2Position) {
			oActivePlayerPart.setCom2Active();
		}
	}

	@Override
	public void onSetSkat(final String tableName, final CardList skat) {
		// The skat is handed to the human when the human is declarer, or during Schieberamsch when
		// it is the human's turn.
		if (oPlayerHuman.isCurrentDeclarer()
				|| (oCurrentGameState.equals(SkatGameData.GameState.SCHIEBERAMSCH) && oActivePlayer == oPlayerPosition)) {
			oPlayerHuman.takeStock(skat);
			oPlayerHuman.sort(oCurrentGameType);
			oPlayerHuman.addCardsToView();
			oPlayerHuman.enableCardListener();
		}
	}

	@Override
	public void onSetTrickNumber(final String tableName, final int trickNumber) {
		// The desk is cleared at the start of every trick.
		oDeskCards.clear();
	}

	@Override
	public void onAddTrainingResult(final GameType gameType,
			final long episodes, final long totalWonGames,
			final long episodeWonGames, final double avgDifference) {
		// not used for the moment
	}

	@Override
	public void onSetGameNumber(final String tableName, final int gameNumber) {
		// not used for the moment
	}

	@Override
	public void onSetPlayerNames(final String tableName,
			final String upperLeftPlayerName,
			final String upperRightPlayerName, final String lowerPlayerName) {
		// not used for the moment
	}

	@Override
	public void onSetDeclarer(final String tableName,
			final org.obnetra.util.Player declarer) {

		if (declarer == oPlayerPosition) {
			oPlayerHuman.setCurrentDeclarer(true);
		}
		if (declarer == oCom1Position) {
			oPlayer1.setCurrentDeclarer(true);
		}
		if (declarer == oCom2Position) {
			oPlayer2.setCurrentDeclarer(true);
		}

		oPassedPlayers.clear();
	}

	@Override
	public void onSetGeschoben(final String tableName,
			final org.obnetra.util.Player player) {
		// not used for the moment
	}

	@Override
	public void onSetDiscardedSkat(final String tableName,
			final org.obnetra.util.Player activePlayer,
			final CardList skatBefore, final CardList discardedSkat) {

		// An opponent's hand is updated by adding the skat it picked up and then removing the
		// cards it discarded.
		if (activePlayer == oCom1Position) {
			oPlayer1.addCards(skatBefore);
			oPlayer1.removeCards(discardedSkat);
		} else if (activePlayer == oCom2Position) {
			oPlayer2.addCards(skatBefore);
			oPlayer2.removeCards(discardedSkat);
		}
	}

	@Override
	public void onSetPlayedTrick(final String tableName, final Trick trick) {

		// The winner card is marked on the desk before the trick area is cleared and refilled.
		oDeskCards.markWinnerCard(getWinnerCard(trick));
		oTrickCards.clearTrickCards(true);

		// Trick cards are added in forehand, middlehand, rearhand order, each through the helper
		// for the seat that played it.
		if (trick.getForeHand() == oPlayerPosition) {
			addHumanTrick(trick);
		} else if (trick.getForeHand() == oCom1Position) {
			addCom1Trick(trick);
		} else if (trick.getForeHand() == oCom2Position) {
			addCom2Trick(trick);
		}

		if (trick.getMiddleHand() == oPlayerPosition) {
			addHumanTrick(trick);
		} else if (trick.getMiddleHand() == oCom1Position) {
			addCom1Trick(trick);
		} else if (trick.getMiddleHand() == oCom2Position) {
			addCom2Trick(trick);
		}

		if (trick.getRearHand() == oPlayerPosition) {
			addHumanTrick(trick);
		} else if (trick.getRearHand() == oCom1Position) {
			addCom1Trick(trick);
		} else if (trick.getRearHand() == oCom2Position) {
			addCom2Trick(trick);
		}

		oTrickCards.showTrickCards();

		// Error markings from rejected cards last only until the trick is complete.
		oPlayerHuman.clearErrorCards();
	}

	@Override
	public void onShowErrorMessage(final String pTitle, final String pMessage) {
		// not used for the moment
	}

	@Override
	public void onShowMessage(final String title, final String message) {
		// not used for the moment
	}

	@Override
	public void onUpdateISSTable(final String tableName,
			final TablePanelStatus status) {
		// not used for the moment
	}

	@Override
	public boolean onShowISSTableInvitation(final String invitor,
			final String tableName) {
		return false;
	}

	@Override
	public void onSetPlayerTime(final org.obnetra.util.Player player,
			final double time) {
		// not used for the moment
	}

	@Override
	public void onSetOuverCards(final String tableName,
			final org.obnetra.util.Player player, final CardList cards) {
		// not used for the moment
	}

	/**
	 * Tapping the skat block image stops its pulsing animation, opens the block and makes the
	 * block layout visible over the table.
	 */
	private class SkatBlockListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			oImageSkat.clearAnimation();
			oSkatBlock.startOpenAnimation();
			oLayoutSkatblock.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onShowMessage(int messageType, String title, String message) {
	}

	@Override
	public String getSaveGameFilename() {
		return SAVEGAME;
	}

	@Override
	public List<StatisticTypes.StatisticType> getInitialStatistics() {
		// The statistic types are listed in a fixed order, and this order is the starting
		// statistics set.
		List<StatisticTypes.StatisticType> result = new ArrayList<>();
		
		result.add(StatisticTypes.StatisticType.TOTALGAMES);
		result.add(StatisticTypes.StatisticType.PLAYED);
		result.add(StatisticTypes.StatisticType.WON);
		result.add(StatisticTypes.StatisticType.SUIT);
		result.add(StatisticTypes.StatisticType.CLUBS);
		result.add(StatisticTypes.StatisticType.SPADES);
		result.add(StatisticTypes.StatisticType.HEARTS);
		result.add(StatisticTypes.StatisticType.DIAMONDS);
		result.add(StatisticTypes.StatisticType.GRAND);
		result.add(StatisticTypes.StatisticType.NULL);
		result.add(StatisticTypes.StatisticType.OUVERT);
		result.add(StatisticTypes.StatisticType.HAND);
		result.add(StatisticTypes.StatisticType.SCHNEIDER);
		result.add(StatisticTypes.StatisticType.SCHWARZ);
		result.add(StatisticTypes.StatisticType.HIGHESTBIDVALUE);
		result.add(StatisticTypes.StatisticType.NOTPLAYED);
		result.add(StatisticTypes.StatisticType.WONNOTPLAYED);
		result.add(StatisticTypes.StatisticType.POINTSPLAYEDPOSITIVE);
		result.add(StatisticTypes.StatisticType.POINTSPLAYEDNEGATIVE);
		result.add(StatisticTypes.StatisticType.POINTSNOTPLAYEDPOSITIVE);
		result.add(StatisticTypes.StatisticType.POINTSNOTPLAYEDNEGATIVE);
		
		return result;
	}
}

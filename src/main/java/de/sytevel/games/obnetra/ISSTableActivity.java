/*
 * Runs the skat table screen for online play. It builds the table, lobby, open-seat, skat-block
 * and game-end views, then turns server callbacks (seat positions, cards, bids, passes, tricks,
 * table and lobby updates, errors) into changes to those views. Each incoming seat is matched
 * against the stored human, left (oCom1Position) and right (oCom2Position) seats, which
 * onSetPositions sets, to pick the seat part to update. onSetGameState records the phase and
 * resets or enables parts for it, and later callbacks such as onSetActivePlayer and onSetPass read
 * that phase. showTable and hideTable switch the visible layouts between lobby and table, and both
 * joining and leaving a table reset the two opponent seats.
 */
package de.sytevel.games.obnetra;

import android.app.Dialog;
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
import de.sytevel.games.obnetra.skat.part.ISSLobby;
import de.sytevel.games.obnetra.skat.part.OpenSeat;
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
import org.obnetra.data.iss.PlayerStatus;
import org.obnetra.data.iss.TablePanelStatus;
import org.obnetra.gui.action.ObneTraAction;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;

/**
 * Reads and writes shared fields declared in AbstractSkatTable (oPrefs, oRes, seat positions, bid,
 * dealer and game-state fields), so the superclass and this class share that state.
 */
public class ISSTableActivity extends AbstractSkatTable {

	private static final int LAYOUT = R.layout.skat;
	/**
	 * Returned by getSaveGameFilename as the save file name for this table type.
	 */
	public static final String SAVEGAME = "OnlineSaveGame.asg";

	private ActivePlayer oActivePlayerPart;
	private SkatBlock oSkatBlock;
	private Player oPlayer1;
	private Player oPlayer2;
	private PlayerHuman oPlayerHuman;
	private UserControl oUserControl;
	private DeskCards oDeskCards;
	private TrickCards oTrickCards;
	private OpenSeat oOpenSeat;
	private ISSLobby oLobby;
	private ImageView oImageSkat;
	private AdView adView;
	private RelativeLayout oLayoutActivePlayer;
	private RelativeLayout oLayoutPlayer1;
	private RelativeLayout oLayoutPlayer2;
	private RelativeLayout oLayoutPlayerHuman;
	private RelativeLayout oLayoutAdvertisement;
	private RelativeLayout oLayoutControl;
	private RelativeLayout oLayoutLobby;
	private RelativeLayout oLayoutTrickCards;
	private RelativeLayout oLayoutDeskCards;
	private RelativeLayout oLayoutSkatblock;
	private GameEnd oGameEnd;
	private RelativeLayout oLayoutGameEnd;
	
	/**
	 * Dialog ids handed to showDialog and dispatched by the switch in onCreateDialog, so each
	 * value must stay distinct.
	 */
	public static final int DIALOG_LEAVE_TABLE = 0;
	public static final int DIALOG_INVITATION = 1;
	public static final int DIALOG_CONNECTION_ERROR = 2;
	public static final int DIALOG_RESIGN = 3;
	public static final int DIALOG_LEAVE_LOBBY = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, and loadLayoutViews must run
		// before startGameThread because it creates the oPlayerHuman passed there.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skat);
		// Writes the rule and server preferences into the shared options before any view or game
		// thread reads them.
		updateSkatOptions();
		loadLayoutViews();
		startGameThread(oPlayerHuman);
	}

	@Override
	public void onBackPressed() {
		// While the lobby is showing, back offers to leave the lobby (which exits); at a table it
		// offers to leave the table.
		if (oLobby.isOpen()) {
			showDialog(DIALOG_LEAVE_LOBBY);
		} else {
			showDialog(DIALOG_LEAVE_TABLE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id is built as an anonymous ObneTraDialog whose left and right buttons are
		// overridden; an id missing from the switch leaves dialog null, and null is returned.
		Dialog dialog = null;
		

		switch (id) {
		case DIALOG_LEAVE_TABLE:

			dialog = new ObneTraDialog(
					oRes.getString(R.string.dialog_tableexit_header),
					oRes.getString(R.string.dialog_tableexit_content),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_w),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_h),
					ISSTableActivity.this) {
				@Override
				public void actionRight() {
					super.actionRight();
					cancel();
					ISSTableActivity.this.leaveTable();
				}

				@Override
				public void actionLeft() {
					super.actionLeft();
					cancel();
				}
				
				@Override
				public void onBackPressed() {
					actionLeft();
				}
			};
			((ObneTraDialog) dialog)
					.setButtonTextLeft(oRes
							.getString(R.string.dialog_tableexit_buttonnegative));
			((ObneTraDialog) dialog)
					.setButtonTextRight(oRes
							.getString(R.string.dialog_tableexit_buttonpositive));
			break;
		
		case DIALOG_INVITATION:

			dialog = new ObneTraDialog(
					oRes.getString(R.string.dialog_iss_player_invitation_header), 
					String.format(oRes.getString(R.string.dialog_iss_player_invitation_content), oInvitationUserName),
					oRes.getDimensionPixelSize(R.dimen.dialog_iss_initation_w),
					oRes.getDimensionPixelSize(R.dimen.dialog_iss_initation_h),
					ISSTableActivity.this) {
				@Override
				public void actionRight() {
					super.actionRight();
					cancel();
					sendInvitationAnswer(true);
				}

				@Override
				public void actionLeft() {
					super.actionLeft();
					cancel();
					sendInvitationAnswer(false);
				}
				
				@Override
				public void onBackPressed() {
					actionLeft();
				}
			};
			((ObneTraDialog) dialog)
					.setButtonTextLeft(oRes
							.getString(R.string.dialog_iss_player_invitation_buttonnegative));
			((ObneTraDialog) dialog)
					.setButtonTextRight(oRes
							.getString(R.string.dialog_iss_player_invitation_buttonpositive));
			break;
			
		case DIALOG_CONNECTION_ERROR:

			dialog = new ObneTraDialog(
					oRes.getString(R.string.dialog_iss_connection_error_header), 
					oRes.getString(R.string.dialog_iss_connection_error_content),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_w),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_h),
					ISSTableActivity.this) {
				// Only the right button text is set; left and back both call actionRight, so every
				// way out of this dialog exits the activity.
				@Override
				public void actionRight() {
					super.actionRight();
					cancel();
					ISSTableActivity.this.exit();
				}

				@Override
				public void actionLeft() {
					actionRight();
				}
				
				@Override
				public void onBackPressed() {
					actionRight();
				}
			};
			((ObneTraDialog) dialog)
					.setButtonTextRight(oRes
							.getString(R.string.dialog_iss_connection_error_buttonpositive));
			break;
			
		case DIALOG_RESIGN:

			dialog = new ObneTraDialog(
					oRes.getString(R.string.dialog_iss_resign_header), 
					oRes.getString(R.string.dialog_iss_resign_content),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_w),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_h),
					ISSTableActivity.this) {
				@Override
				public void actionRight() {
					super.actionRight();
					cancel();
					humanPlayerResign();
				}

				@Override
				public void actionLeft() {
					super.actionLeft();
					cancel();
				}
				
				@Override
				public void onBackPressed() {
					// Back here calls the base left action directly, without the cancel() that
					// actionLeft adds.
					super.actionLeft();
				}
			};
			((ObneTraDialog) dialog)
					.setButtonTextLeft(oRes
							.getString(R.string.dialog_iss_resign_buttonnegative));
			((ObneTraDialog) dialog)
					.setButtonTextRight(oRes
							.getString(R.string.dialog_iss_resign_buttonpositive));
			break;
			
		case DIALOG_LEAVE_LOBBY:

			dialog = new ObneTraDialog(
					oRes.getString(R.string.dialog_iss_leave_lobby_header),
					oRes.getString(R.string.dialog_iss_leave_lobby_content),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_w),
					oRes.getDimensionPixelSize(R.dimen.dialog_tableexit_h),
					ISSTableActivity.this) {
				@Override
				public void actionRight() {
					super.actionRight();
					cancel();
					ISSTableActivity.this.exit();
				}

				@Override
				public void actionLeft() {
					super.actionLeft();
					cancel();
				}
				
				@Override
				public void onBackPressed() {
					actionLeft();
				}
			};
			((ObneTraDialog) dialog)
					.setButtonTextLeft(oRes
							.getString(R.string.dialog_iss_leave_lobby_buttonnegative));
			((ObneTraDialog) dialog)
					.setButtonTextRight(oRes
							.getString(R.string.dialog_iss_leave_lobby_buttonpositive));
			break;
		}

		return dialog;
	}

	
	private void loadLayoutViews() {
		// Table background
		RelativeLayout tBG = (RelativeLayout) findViewById(R.id.SKATTABLE);
		// The background drawable is looked up by the name stored in the preference, with a
		// default name when none is stored.
		tBG.setBackgroundResource(getResources().getIdentifier(oPrefs.getString("option_tablebg", "bg_brown"), "drawable", getPackageName()));

		// Player layouts
		oPlayer1 = Player.getInstance(R.layout.layout_player1, oPrefs.getString("option_deckcolor", "blue"), "Open", true, this);
		// Each seat's starting position is copied into the shared position fields, which the event
		// handlers compare against.
		oCom1Position = oPlayer1.getCurrentPosition();
		oPlayer2 = Player.getInstance(R.layout.layout_player2, oPrefs.getString("option_deckcolor", "blue"), "Open", false, this);
		oCom2Position = oPlayer2.getCurrentPosition();
		oPlayerHuman = PlayerHuman.getInstance(this);
		oPlayerPosition = oPlayerHuman.getCurrentPosition();

		// Dealer is taken from whichever seat reports it; if more than one does, the last check
		// wins (right opponent over left over human).
		if (oPlayerHuman.isDealer()) {
			oDealer = oPlayerHuman.getCurrentPosition();
		}

		if (oPlayer1.isDealer()) {
			oDealer = oPlayer1.getCurrentPosition();
		}

		if (oPlayer2.isDealer()) {
			oDealer = oPlayer2.getCurrentPosition();
		}

		// Layouts
		oUserControl = UserControl.getInstance(this);
		oTrickCards = TrickCards.getInstance(this);
		oOpenSeat = OpenSeat.getInstance(this);
		// Desk card mode: 0 for dynamic card placement, 1 otherwise
		if(oPrefs.getBoolean("option_card_dynamic", true)) {
			oDeskCards = DeskCards.getInstance(this, DeskCards.DYNAMIC);	
		} else {
			oDeskCards = DeskCards.getInstance(this, DeskCards.STATIC);
		}

		// Skatblock
		oImageSkat = (ImageView) findViewById(R.id.SKATBLOCKIMG);

		// Layout Views
		oLayoutActivePlayer = (RelativeLayout) findViewById(R.id.ACTIVEPLAYER);
		oLayoutPlayer1 = (RelativeLayout) findViewById(R.id.PLAYER1);
		oLayoutPlayer2 = (RelativeLayout) findViewById(R.id.PLAYER2);
		oLayoutPlayerHuman = (RelativeLayout) findViewById(R.id.PLAYERHUMAN);
		oLayoutAdvertisement = (RelativeLayout) findViewById(R.id.ADVERT);
		oLayoutControl = (RelativeLayout) findViewById(R.id.CONTROL);
		oLayoutLobby = (RelativeLayout) findViewById(R.id.LOBBY);
		oLayoutTrickCards = (RelativeLayout) findViewById(R.id.TRICKCARDS);
		oLayoutDeskCards = (RelativeLayout) findViewById(R.id.DESKCARDS);
		oLayoutSkatblock = (RelativeLayout) findViewById(R.id.SKATBLOCK);
		oLayoutGameEnd = (RelativeLayout) findViewById(R.id.GAMEEND);
		
		// Tapping the skat-block image opens the block through SkatBlockListener.
		oImageSkat.setOnClickListener(new SkatBlockListener());
		
		// addLayoutContent must follow the findViewById calls above, because it fills the layouts
		// bound there.
		oTrickCards.enable();
		addLayoutContent();
	}

	/**
	 * Creates the banner and adds it to the advert layout; showTable calls this only while adView
	 * is still null, so the banner is added once.
	 */
	private void addAdvertisementLayout() {
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest();
		oLayoutAdvertisement.addView(adView);
		adView.loadAd(adRequest);
	}
	
	/**
	 * Starts the attention animation on the skat-block image; SkatBlockListener clears it when the
	 * image is tapped.
	 */
	public void startUnreadSkatblockAnimation() {
		oImageSkat.startAnimation(VisualFactory.createSkatblockAnimation(this));
	}
	
	public void humanPlayerResign() {
		oPlayerHuman.resign();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start opens the lobby table list, except in FastISSTableActivity, which skips the
		// lobby.
		if(!(this instanceof FastISSTableActivity)) {
			openLobbyTableList();
		}
	}
	
	/**
	 * Prepares the next game of a series: hides the human controls, asks for ready again, and
	 * resets both opponent seats.
	 */
	public void continueSkatSeries() {
		oPlayerHuman.hideUserLayout();	
		Log.d("ISSTableActivity", "Ask Ready on continue");
		oPlayerHuman.askReady();
		oPlayer1.newGame();
		oPlayer2.newGame();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fullscreen is set again on every resume.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * True only when the control layout is visible, has at least one child, and its first child is
	 * the open-seat view, which is what showOpenTable puts there.
	 */
	public boolean isOpenSeat(){
		if (oLayoutControl.getVisibility() == View.VISIBLE) {
			if(oLayoutControl.getChildCount()>0) {
				if(oLayoutControl.getChildAt(0).equals(oOpenSeat.getView())){
					return true;
				}
			}
		}			
		 
		return false;
	}
	
	public void setLeftPlayerName(String pName) {
		// While the open-seat panel is up the seat name stays hidden, but the name is still stored
		// on both the seat and the panel.
		if(!isOpenSeat()) {
			oPlayer1.setNameVisibility(View.VISIBLE);	
		}
		
		oPlayer1.setName(pName);
		oOpenSeat.setPlayerName1(pName);
	}
	
	public void setRightPlayerName(String pName) {
		if(!isOpenSeat()) {
			oPlayer2.setNameVisibility(View.VISIBLE);	
		}
		
		oPlayer2.setName(pName);
		oOpenSeat.setPlayerName2(pName);
	}
	
	public void askPlayerHumanReady() {
		oPlayerHuman.askReady();
	}
	
	public void setUpdateLobbyNames(boolean pUpdate) {
		oLobby.setUpdateLobbyNames(pUpdate);
	}

	public void openLobbyPlayerList() {
		// A skat block that is open is closed first so it does not cover the lobby.
		if(oSkatBlock.isOpened()) {
			oSkatBlock.startCloseAnimation();
		}
		
		// The lobby view is set as the only child of the lobby layout and made visible.
		oLobby.openLobbyPlayerList();
		oLayoutLobby.removeAllViews();
		oLayoutLobby.addView(oLobby.getView());
		oLayoutLobby.setVisibility(View.VISIBLE);
	}

	public void openLobbyTableList() {
		// hideTable(false, true) hides the table and control layouts but shows the lobby layout.
		hideTable(false, true);
		oLobby.openLobbyTableList();
		oLayoutLobby.removeAllViews();
		oLayoutLobby.addView(oLobby.getView());
		oLayoutLobby.setVisibility(View.VISIBLE);
	}
	
	public void joinTable(String pTableName) {
		// After the superclass joins, the control and lobby layouts are emptied and both opponent
		// seats are cleared.
		super.joinTable(pTableName);
		oLayoutControl.removeAllViews();
		oLayoutLobby.removeAllViews();
		oPlayer1.setName("");
		oPlayer2.setName("");
		oPlayer1.newGame();
		oPlayer2.newGame();

		// A table still short of players shows the open-seat panel; a full table asks the human
		// for ready straight away.
		if (oLobby.needMorePlayer(pTableName)) {
			showOpenTable();
		} else {
			Log.d("ISSTableActivity", "Ask Ready on join table");
			oPlayerHuman.askReady();
		}
		// Lobby name updates are switched on until GAME_START switches them off.
		oLobby.setUpdateLobbyNames(true);
		
	}

	public void leaveTable() {
		// Clears the open-seat panel and both opponent seats, then returns to the lobby table list
		// unless this is FastISSTableActivity.
		super.leaveTable();
		oOpenSeat.reset();
		oPlayer1.setName("");
		oPlayer2.setName("");
		oPlayer1.newGame();
		oPlayer2.newGame();
		
		if(!(this instanceof FastISSTableActivity)) {
			openLobbyTableList();	
		}
	}
	
	/**
	 * Creates the table like createISSTable but without showing the open-seat panel.
	 */
	public void createFastISSTable() {
		super.createISSTable();
	}
	
	public void createISSTable() {
		super.createISSTable();
		showOpenTable();
	}

	/**
	 * Accepting adopts the invited table as the current table, hides the lobby and asks for ready;
	 * declining only forgets the stored invitation.
	 */
	public void sendInvitationAnswer(boolean pAnswer) {
		if(pAnswer) {
			oCurrentTableName = oInvitationTableName;
			oLobby.setInvisible();
			oLayoutControl.removeAllViews();
			oPlayerHuman.hideUserLayout();
			Log.d("ISSTableActivity", "Ask Ready on invitation answer");
			oPlayerHuman.askReady();
			oPlayer1.newGame();
			oPlayer2.newGame();
			oLobby.setUpdateLobbyNames(true);
		} else {
			oInvitationTableName = null;
			oInvitationUserName = null;
		}
		
		// In both cases the answer is sent as the string "true" or "false".
		ready(Boolean.toString(pAnswer));
	}
	
	/**
	 * Beware this method cannot be used from another thread
	 */
	public void showOpenTable() {
		// hideTable(true, false) hides the lobby and table but keeps the control layout visible
		// for the open-seat panel added below.
		hideTable(true, false);	
		oPlayer1.setNameVisibility(View.INVISIBLE);
		oPlayer2.setNameVisibility(View.INVISIBLE);
		oPlayer1.newGame();
		oPlayer2.newGame();
		oPlayerHuman.hideUserLayout();
		oPlayerHuman.enableAskReady();
		// The open-seat view becomes the only child of the control layout, which is the condition
		// isOpenSeat checks.
		oLayoutControl.removeAllViews();
		oLayoutControl.addView(oOpenSeat.getView());
		oLobby.setUpdateLobbyNames(true);
	}
	
	public void showTable() {
		showTable(true,true);
	}

	public void showTable(boolean pShowLobbyView, boolean pShowControlView) {
		// The table is drawn only once the lobby is closed. The fast table subclass always draws
		// it. The ad view is added on the first call only.
		if ((!oLobby.isOpen()) || (this instanceof FastISSTableActivity)) {
			oLayoutGameEnd.setVisibility(View.INVISIBLE);
			oLayoutSkatblock.setVisibility(View.INVISIBLE);
			oLayoutActivePlayer.setVisibility(View.VISIBLE);
			oLayoutPlayer1.setVisibility(View.VISIBLE);
			oLayoutPlayer2.setVisibility(View.VISIBLE);
			oLayoutPlayerHuman.setVisibility(View.VISIBLE);
			oLayoutTrickCards.setVisibility(View.VISIBLE);
			oLayoutDeskCards.setVisibility(View.VISIBLE);
			oImageSkat.setVisibility(View.VISIBLE);
			findViewById(R.id.SKATBLOCKTEXT).setVisibility(View.VISIBLE);
			if (adView == null) {
				addAdvertisementLayout();
			}

			// The flags only ever show the control and lobby layouts; passing false leaves their
			// visibility unchanged.
			if(pShowControlView) {
				oLayoutControl.setVisibility(View.VISIBLE);	
			}
			
			if(pShowLobbyView) {
				oLayoutLobby.setVisibility(View.VISIBLE);				
			}
		}
	}

	public void hideTable() {
		hideTable(true, true);
	}
	
	/**
	 * Hides every table part and the game-end view; unlike showTable, each flag sets its layout
	 * both ways. Example: hideTable(true, false) hides the lobby and shows the control layout.
	 */
	public void hideTable(boolean pHideLobbyView, boolean pHideControlView) {
		oLayoutActivePlayer.setVisibility(View.INVISIBLE);
		oLayoutPlayer1.setVisibility(View.INVISIBLE);
		oLayoutPlayer2.setVisibility(View.INVISIBLE);
		oLayoutPlayerHuman.setVisibility(View.INVISIBLE);
		oLayoutTrickCards.setVisibility(View.INVISIBLE);
		oLayoutDeskCards.setVisibility(View.INVISIBLE);
		oImageSkat.setVisibility(View.INVISIBLE);
		findViewById(R.id.SKATBLOCKTEXT).setVisibility(View.INVISIBLE);
		oLayoutGameEnd.setVisibility(View.INVISIBLE);
		
		if (pHideControlView) {
			oLayoutControl.setVisibility(View.INVISIBLE);
		} else {
			oLayoutControl.setVisibility(View.VISIBLE);
		}
		
		if(pHideLobbyView) {
			oLayoutLobby.setVisibility(View.INVISIBLE);
		} else {
			oLayoutLobby.setVisibility(View.VISIBLE);
		}
	}

	// Has to run at UI-Thread
	public void addLayoutContent() {
		// Each container is emptied before its part view is added, so repeated calls leave one
		// child per container.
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

		// The active-player, user-control, open-seat, lobby, skat-block and game-end parts are
		// fetched or created again here, replacing earlier references.
		oActivePlayerPart = ActivePlayer.getInstance(this);
		oLayoutActivePlayer.removeAllViews();
		oLayoutActivePlayer.addView(oActivePlayerPart.getView());
		
		oLayoutControl.removeAllViews();
		oUserControl = UserControl.getInstance(this);
		oOpenSeat = OpenSeat.getInstance(this);
		// The lobby is given the stored login name, or a fixed fallback when none is stored.
		oLobby = ISSLobby.getInstance(this, oPrefs.getString("option_issname","foo"));
		
		oLayoutSkatblock.removeAllViews();
		// A new SkatBlock is built on each call; its opened state decides whether the block or the
		// table is shown.
		oSkatBlock = new SkatBlock(oPrefs, this);
		oLayoutSkatblock.addView(oSkatBlock.getView());
		
		// A closed block is GONE so it takes no space; an open one stays visible and the table is
		// hidden behind it.
		if(!oSkatBlock.isOpened()) {
			oLayoutSkatblock.setVisibility(View.GONE);
		} else {
			
			oLayoutSkatblock.setVisibility(View.VISIBLE);
			hideTable();
		}
		
		oLayoutGameEnd.removeAllViews();
		oGameEnd = new GameEnd(oPrefs, this);
		oLayoutGameEnd.addView(oGameEnd.getGameEndView());
		
		// An open game-end view likewise hides the table; otherwise it stays invisible.
		if(oGameEnd.isOpened()) {
			oLayoutGameEnd.setVisibility(View.VISIBLE);
			hideTable();
		} else {
			oLayoutGameEnd.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void endGame() {
		// Any exception while leaving the table is swallowed so logout and the superclass shutdown
		// still run.
		try{
			leaveTable();
		} catch(Exception e) {
		}
		issLogOut();
		super.endGame();
	}
	
	public void updateSkatOptions() {
		// Copies every skat rule and server preference into the shared options object and saves
		// it.
		final String ruleset = oPrefs.getString("option_skat_ruleset", "ISPA");
		ObneTraOptions options = ObneTraOptions.instance(new SavePathResolver() {
			public String getDefaultSavePath() {
				// The save path is the app's external cache directory with a trailing separator.
				return ISSTableActivity.this.getBaseContext().getExternalCacheDir().getAbsolutePath() + File.separator;
			}
		});
		// The stored ruleset name is upper-cased before Enum.valueOf, which throws if the name
		// matches no constant.
		options.setRules(SkatTableOptions.RuleSet.valueOf(ruleset.toUpperCase()));
		options.setPlayContra(oPrefs.getBoolean("option_skat_playcontra", true));
		options.setContraAfterBid18(oPrefs.getBoolean("option_skat_playcontraafterbid18", false));
		options.setPlayBock(oPrefs.getBoolean("option_skat_playbock", true));
		options.setBockEventLostGrand(oPrefs.getBoolean("option_skat_bockafterlostgrand", true));
		options.setBockEventLostWith60(oPrefs.getBoolean("option_skat_bockafter6060", true));
		options.setBockEventLostAfterContra(oPrefs.getBoolean("option_skat_bockafterlostcontra", true));
		options.setBockEventContraReAnnounced(oPrefs.getBoolean("option_skat_bockaftercontrareannounced", false));
		options.setBockEventPlayerHasX00Points(oPrefs.getBoolean("option_skat_bockplayerhasx00points", false));
		options.setPlayRamsch(oPrefs.getBoolean("option_skat_playramsch", true));
		options.setSchieberRamsch(oPrefs.getBoolean("option_skat_schieberamsch", false));
		options.setSchieberRamschJacksInSkat(oPrefs.getBoolean("option_skat_schieberamschdiscardjacks", false));
		options.setRamschEventNoBid(oPrefs.getBoolean("option_skat_ramschafterallpassed", true));
		options.setRamschEventRamschAfterBock(oPrefs.getBoolean("option_skat_ramschafterbock", false));
		options.setRamschGrandHandPossible(oPrefs.getBoolean("option_skat_ramschgrandhandpossible", false));
		// Only the exact value "lasttrick" selects LAST_TRICK; every other value selects LOSER.
		if (oPrefs.getString("option_skat_ramschskatowner", "lasttrick").equals("lasttrick")) {
			options.setRamschSkatOwner(SkatTableOptions.RamschSkatOwner.LAST_TRICK);
		}
		else {
			options.setRamschSkatOwner(SkatTableOptions.RamschSkatOwner.LOSER);
		}
		options.setIssAddress(oPrefs.getString("option_issserver", "skatgame.net"));
		// The port is stored as a string and parsed; a non-numeric value throws
		// NumberFormatException.
		options.setIssPort(Integer.parseInt(oPrefs.getString("option_issserverport", "8000")));
		options.saveObneTraProperties();
	}

	public void enableUserControlReadyButton(boolean pEnable) {
		oUserControl.enableReadyButton(pEnable);
	}

	public void sortUserCards(GameType pGameType) {
		// The stored game type is used later to sort incoming hands, returned cards and open
		// cards.
		oCurrentGameType = pGameType;
		oPlayerHuman.sort(pGameType);
	}
	
	private Card getWinnerCard(Trick pTrick) {
		// Finds the winner's seat, then reads the card that seat played through its trick slot; a
		// winner that is neither human nor left is taken as the right seat.
		return (oPlayerPosition == pTrick.getTrickWinner()) ? pTrick.getCard(getTrickPosition(pTrick, oPlayerPosition))
				: (oCom1Position == pTrick.getTrickWinner()) ? pTrick.getCard(getTrickPosition(pTrick, oCom1Position))
						: pTrick.getCard(getTrickPosition(pTrick, oCom2Position));		
	}

	private void addHumanTrick(Trick pTrick) {
		// The flag tells the trick view whether this card took the trick.
		boolean tWins = false;
		if (oPlayerPosition == pTrick.getTrickWinner()) {
			tWins = true;
		}
		oTrickCards.addHumanTrickCard(pTrick.getCard(getTrickPosition(pTrick, oPlayerPosition)), tWins);
	}

	private void addCom1Trick(Trick pTrick) {
		boolean tWins = false;
		if (oCom1Position == pTrick.getTrickWinner()) {
			tWins = true;
		}
		oTrickCards.addCom1TrickCard(pTrick.getCard(getTrickPosition(pTrick, oCom1Position)), tWins);
	}

	private void addCom2Trick(Trick pTrick) {
		boolean tWins = false;
		if (oCom2Position == pTrick.getTrickWinner()) {
			tWins = true;
		}
		oTrickCards.addCom2TrickCard(pTrick.getCard(getTrickPosition(pTrick, oCom2Position)), tWins);
	}

	public org.obnetra.util.Player getPlayerPosition() {
		return oPlayerPosition;
	}

	public org.obnetra.util.Player getCom1Position() {
		return oCom1Position;
	}

	public org.obnetra.util.Player getCom2Position() {
		return oCom2Position;
	}

	public org.obnetra.util.Player getTrickPosition(Trick pTrick, org.obnetra.util.Player pPlayer) {
		// Returns the slot in the trick that the given seat played from; any seat that is neither
		// the trick's forehand nor middlehand is treated as REARHAND.
		return (pTrick.getForeHand() == pPlayer ? org.obnetra.util.Player.FOREHAND
				: (pTrick.getMiddleHand() == pPlayer ? org.obnetra.util.Player.MIDDLEHAND : org.obnetra.util.Player.REARHAND));
	}

	public CardList getDiscardedCards() {
		// The discarded cards are the human's stock as returned by the seat part.
		return oPlayerHuman.putStock();
	}
	
	public void enableHumanCardListener() {
		oPlayerHuman.enableCardListener();
	}

	@Override
	public void onShowTable(SkatTable table) {
	}

	@Override
	public void onCreateISSTable(String tableName, String loginName) {
		// Only a table created under the own login name belongs to this client
		if (loginName.equals(oPrefs.getString("option_issname", ""))) {
			oCurrentTableName = tableName;
			oIsTableCreator = true;
		}
	}
	
	
	@Override
	public void onCreateSkatTablePanel(String name) {}
	@Override
	public void onCloseTabPanel(String name) {}
	@Override
	public void onShowAboutMessage() {
	
	}
	@Override
	public void onShowCardNotAllowedMessage(Card card) {
		if (card != null) {
			oPlayerHuman.canPlayCard();
			oPlayerHuman.addCard(card);
			oPlayerHuman.defineAsErrorCard(card);
			oPlayerHuman.sort(oCurrentGameType);
		}
	}

	@Override
	public void onShowNewVersionAvailableMessage(String newVersion) {}

	@Override
	public void onShowPreferences() {
		
	}

	@Override
	public void onShowTrainingOverview() {}

	public void onAddCard(String tableName, org.obnetra.util.Player player, Card card) {
		Log.d("onAddCard", "triggered");
		// Only cards for the human seat are added; events for other seats are dropped.
		if (player == oPlayerPosition) {
			Log.d("onAddCard", "PlayerHuman");
			oPlayerHuman.addCard(card);
		}
	}

	@Override
	public void onAddCards(String tableName, org.obnetra.util.Player player, CardList cards) {		
		// Cards are copied into a new list before sorting, so the incoming list is never
		// reordered.
		CardList tCards = new CardList();
		for(Card tCard : cards.getImmutableCopy()) {
			tCards.add(tCard);
		}
		
		tCards.sort(oCurrentGameType);
		// The human gets the sorted cards as its hand; an opponent gets them plus their deck
		// views; a seat matching none of the three is ignored.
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

	public void onRemoveCard(String tableName, org.obnetra.util.Player player, Card card) {
	}

	public void onClearHand(String tableName, org.obnetra.util.Player player) {
	}
	
	@Override
	public void onSetBid(String tableName, org.obnetra.util.Player player, int bidValue, boolean madeBid) {
		// The last bid is kept so a later pass can show the value it passed at.
		oCurrentBidValue = bidValue;
		if (player == oCom1Position){
			// The server's word (bid or hold, madeBid) picks what an opponent's value shows as;
			// oHasToHold still flips as before.
			if (madeBid){
				oPlayer1.setBid(bidValue);
				oHasToHold = true;
			} else {
				oPlayer1.setHold(bidValue);
				oHasToHold = false;
			}
		} else if (player == oCom2Position){
			if (madeBid){
				oPlayer2.setBid(bidValue);
				oHasToHold = true;
			} else {
				oPlayer2.setHold(bidValue);
				oHasToHold = false;
			}
		} else if (player == oPlayerPosition){
			if (oHasToHold == false){
				oHasToHold = true;
			} else {
				oHasToHold = false;
			}
		}
		// Every bid moves the active marker to the next bidder from the bidding seat.
		onSetActivePlayer(oCurrentTableName, nextBidPositionOf(player));
	}


	@Override
	public void onSetPass(String tableName, org.obnetra.util.Player player) {
		// Passed seats are collected; the bid-value handlers and onSetDeclarer read and clear this
		// list.
		oPassedPlayers.add(player);		
		if (player == oCom1Position){
			oPlayer1.setPass(oCurrentBidValue);			
		} 
		
		if (player == oCom2Position){
			oPlayer2.setPass(oCurrentBidValue);
		} 
		// The human's pass flips the hold flag only when the human sits in forehand.
		if (player == oPlayerPosition && oPlayerPosition == org.obnetra.util.Player.FOREHAND){
			if (oHasToHold == false){
				oHasToHold = true;
			} else {
				oHasToHold = false;
			}
		}
		
		// The next bidder is made active only while the state is still BIDDING.
		if(oCurrentGameState == SkatGameData.GameState.BIDDING) {
			onSetActivePlayer(tableName, nextBidPositionOf(player));
		}
	}

	public void onSetPositions(String tableName, org.obnetra.util.Player leftPosition, org.obnetra.util.Player rightPosition, org.obnetra.util.Player playerPosition) {
		// Resets all three seats, then stores the new seats both on the parts and in the shared
		// fields.
		Log.d("ISSTable onSetPositions", "triggered new positions");
		oPlayerHuman.newGame();
		oPlayer1.newGame();
		oPlayer2.newGame();
		oPlayerHuman.setCurrentPosition(playerPosition);
		oPlayer1.setCurrentPosition(leftPosition);
		oPlayer2.setCurrentPosition(rightPosition);
		oPlayerPosition = playerPosition;
		oCom1Position = leftPosition;
		oCom2Position = rightPosition;

		// The dealer is whichever seat is REARHAND; if none is, the earlier dealer value stays.
		// Example: human REARHAND makes the human the dealer.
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
			Log.d("ISSTableActivity", "PlayerHuman is dealer");
		}
		if (oDealer == oCom1Position) {
			oPlayer1.setDealer();
			Log.d("ISSTableActivity", "Player1 is dealer");
		}
		if (oDealer == oCom2Position) {
			oPlayer2.setDealer();
			Log.d("ISSTableActivity", "Player2 is dealer");
		}
		// Opponents' ready flags are cleared for the new seating.
		oPlayer1.resetReady();
		oPlayer2.resetReady();
	}

	public void onSetTrickCard(String tableName, org.obnetra.util.Player position, Card card) {
	}

	public void onSetLastTrick(String tableName, Trick trick) {
	}

	public void onClearTrickCards(String tableName) {
		// Clears the played cards and any error marks on the human hand.
		oDeskCards.clear();
		oPlayerHuman.clearErrorCards();
	}

	public void onPlayTrickCard(String tableName, org.obnetra.util.Player position, Card card) {
		// An ouvert declarer's shown card is removed by its string form; otherwise one face-down
		// card is removed. The human seat removes nothing here.
		if (position == oCom1Position) {
			if(oOvert && oPlayer1.isCurrentDeclarer()) {
				oPlayer1.removeOuvertCard(card.toString());
			} else {
				oPlayer1.removeDeckCard();
			}
		} else if (position == oCom2Position) {
			if(oOvert && oPlayer2.isCurrentDeclarer()) {
				oPlayer2.removeOuvertCard(card.toString());
			} else {
				oPlayer2.removeDeckCard();
			}
		}
		// The card is shown on the desk for every seat, human included.
		oDeskCards.playedCard(position, card);
	}

	public void onSetGameAnnouncement(String tableName, org.obnetra.util.Player decl,
			GameAnnouncement ann) {
		// The skat block and game end always receive the announcement; the rest runs only when a
		// declarer is given.
		oSkatBlock.setGameAnnouncement(ann);
		oGameEnd.setGameAnnouncement(ann);

		if (decl != null) {
			
			sortUserCards(ann.getGameType());
			oPlayerHuman.disableBidding();
			oPlayer1.disableBidding();
			oPlayer2.disableBidding();

			// For an ouvert game the declaring opponent's hand is shown face up, sorted by the
			// announced type.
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

	public void onSetSeriesState(String tableName, SkatSeriesData.SeriesState state) {
		oCurrentSeriesState = state;
		// Only SERIES_FINISHED has an effect: the skat block opens and then exits.
		switch (state) {
		case SERIES_FINISHED:
			oSkatBlock.startOpenAnimationAndExit();
			oLayoutSkatblock.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void onAddGameResult(String tableName, GameSummary pGameSummary) {
		// Failures while adding the summary are swallowed so the game end view still opens below.
		try {
			oSkatBlock.addGameSummary(pGameSummary);
			oGameEnd.setGameSummary(pGameSummary);
		} catch(Exception e) {
		}
		
		hideTable();
		oLayoutGameEnd.setVisibility(View.VISIBLE);
		oGameEnd.setOpened(true);
		// Marks the skat block as unread; GAME_OVER clears this again.
		oUnreadBlock = true;
	}

	@Override
	public void onClearTable(String tableName) {
	}

	public void onSetBidValueToMake(String tableName, int bidValue) {
		Log.d("ISSTableActivity", "onSetBidValueToMake entered "+oPlayerHuman.isDealer()+oPassedPlayers.size());
		// Skipped when the human has already passed, or when the human is dealer and nobody has
		// passed yet. Example: human dealer with one pass listed gets prompted.
		if (!oPassedPlayers.contains(oPlayerPosition)) {
			if(!oPlayerHuman.isDealer() || !(oPassedPlayers.size() == 0)) {				
				Log.d("ISSTableActivity", "onSetBidValueToMake");
				oPlayerHuman.onBidMore(bidValue);
				// The hold flag flips on each prompt shown, alternating bid and hold turns.
				if (oHasToHold == false){
					oHasToHold = true;
				} else {
					oHasToHold = false;
				}
			}
		}	
	}

	/**
	 * Same checks as onSetBidValueToMake, but the value is also stored as the current bid before
	 * the human is asked to hold.
	 */
	@Override
	public void onSetBidValueToHold(String tableName, int bidValue) {
		Log.d("ISSTableActivity", "onSetBidValueToHold entered "+oPlayerHuman.isDealer()+oPassedPlayers.size());
		if (!oPassedPlayers.contains(oPlayerPosition)) {
			if(!oPlayerHuman.isDealer() || !(oPassedPlayers.size() == 0)) {				
				Log.d("ISSTableActivity", "onSetBidValueToHold");
				oCurrentBidValue = bidValue;
				oPlayerHuman.onHoldBid(bidValue);
				if (oHasToHold == false){
					oHasToHold = true;
				} else {
					oHasToHold = false;
				}
			}
		}
	}

	@Override
	public void onSetTrickForeHand(String tableName, org.obnetra.util.Player trickForeHand) {
		Log.w("ISSTable onSetTrickForeHand", "Triggered");
		// When the human leads the trick, card taps play straight away and the active marker is
		// switched on.
		if (oPlayerPosition == trickForeHand) {
			Log.w("ISSTable onSetTrickForeHand", "PlayerHuman is forehand");
			oPlayerHuman.fireCardOnClick(true);
			oPlayerHuman.canPlayCard();
			oPlayerHuman.enableCardListener();
			oActivePlayerPart.enable();
		}
		// The active seat is set to the FOREHAND role constant.
		onSetActivePlayer(tableName, org.obnetra.util.Player.FOREHAND);
	}

	@Override
	public void onTakeCardFromSkat(String tableName, Card card) {
	}
	
	@Override
	public void onTakeCardFromSkat(String tableName, org.obnetra.util.Player player, Card card) {
	}

	@Override
	public void onPutCardIntoSkat(String tableName, Card card) {
	}
	
	@Override
	public void onPutCardIntoSkat(String tableName, org.obnetra.util.Player player, Card card) {
	}
	
	@Override
	public void onShowStartSkatSeriesDialog() {
	}

	/**
	 * Updates ready and leave states of the players at the current table
	 */
	@Override
	public void onUpdateISSTable(String tableName, TablePanelStatus status) {
		// Updates for tables other than the current one are ignored.
		if(!tableName.equals(oCurrentTableName)) {
			return;
		}
		
		for (String playerName : status.getPlayerInformations().keySet()) {
			PlayerStatus playerStatus = status.getPlayerInformation(playerName);
			
			// Ready flags go to the opponent seats and, when a name matches, to the open-seat
			// panel; the panel is only ever set ready here, never cleared.
			if(oPlayer1.getName().equals(playerName)) {
				oPlayer1.setReady(playerStatus.isReadyToPlay());
			}
			
			if(oOpenSeat.getPlayerName1() != null
					&& oOpenSeat.getPlayerName1().equals(playerName)
					&& playerStatus.isReadyToPlay()) {
				oOpenSeat.setPlayer1Ready();
			}
			
			if(oPlayer2.getName().equals(playerName)) {
				oPlayer2.setReady(playerStatus.isReadyToPlay());
			}
			
			if(oOpenSeat.getPlayerName2() != null 
					&& oOpenSeat.getPlayerName2().equals(playerName)
					&& playerStatus.isReadyToPlay()) {
				oOpenSeat.setPlayer2Ready();
			}
			
			// A player who left is removed from the seat and panel and announced in a toast.
			if (playerStatus.isPlayerLeft()) {
				if (playerName.equals(oPlayer1.getName())) {
					oOpenSeat.setPlayer1Leave();
					oPlayer1.setName("");
					oPlayer1.newGame();
				}

				if (playerName.equals(oPlayer2.getName())) {
					oOpenSeat.setPlayer2Leave();
					oPlayer2.setName("");
					oPlayer2.newGame();
				}

				Toast.makeText(
						getBaseContext(),
						String
								.format(getBaseContext().getResources()
										.getString(R.string.text_iss_player_left),
										playerName), Toast.LENGTH_LONG).show();
				
				Log.d("ISSTableActivity", "updateTableState current game type:"+oCurrentGameType);
				// Mid-game the human leaves the table too and the loop stops; after GAME_OVER the
				// open-seat panel is shown and the loop goes on.
				if(oCurrentGameState != SkatGameData.GameState.GAME_OVER) {
					leaveTable();
					return;
				} else {
					showOpenTable();
				}
			}
		}
	}

	@Override
	public void onUpdateISSLobbyPlayerList(String playerName, String language,
			long gamesPlayed, double strength) {
		// Lobby player and table list events are passed straight to the lobby part.
		oLobby.updatePlayer(playerName, language, gamesPlayed, strength);
	}

	@Override
	public void onRemoveFromISSLobbyPlayerList(String playerName) {
		oLobby.removePlayer(playerName);
	}

	@Override
	public void onUpdateISSLobbyTableList(String tableName, int maxPlayers,
			long gamesPlayed, String player1, String player2, String player3) {
		oLobby.updateTable(tableName, maxPlayers, gamesPlayed, player1, player2,
				player3);
	}

	@Override
	public void onRemoveFromISSLobbyTableList(String tableName) {
		oLobby.removeTable(tableName);
	}

	public void onSetResign(String tableName, org.obnetra.util.Player player) {
		// Only opponents' resignations are shown; the human seat is ignored.
		if (player == oCom1Position) {
			oPlayer1.resign(true);
		} else if (player == oCom2Position) {
			oPlayer2.resign(true);
		}
	}

	public void onSetActivePlayer(String tableName, org.obnetra.util.Player activePlayer) {
		Log.d("ISSTableActivity", "onSetActivePlayer "+activePlayer);
		// Stores the active seat, then enables the human's play controls during TRICK_PLAYING and
		// moves the indicator and clocks.
		oActivePlayer = activePlayer;
		
		if(oCurrentGameState == SkatGameData.GameState.TRICK_PLAYING) {
			Log.d("ISSTableActivity", "onSetActivePlayer trickplay");
			if (oActivePlayer == oPlayerPosition) {
				oPlayerHuman.canPlayCard();
				oPlayerHuman.enableResignButton();
	
				// The show-cards button is offered only when the game is not ouvert.
				if (!oOvert)
					oPlayerHuman.enableShowCardsButton();
	
				oPlayerHuman.setClockActive();
			} 
		}
		Log.d("ISSTableActivity", "onSetActivePlayer playerhuman pos: " + oPlayerPosition);
		Log.d("ISSTableActivity", "onSetActivePlayer player1 pos: " + oCom1Position);
		Log.d("ISSTableActivity", "onSetActivePlayer player2 pos: " + oCom2Position);

		// Every seat that is not active has its clock stopped; the human's resign and show-cards
		// buttons are also disabled.
		if (oActivePlayer == oPlayerPosition) {
			oActivePlayerPart.setHumanActive();
		} else {
			// deactivate human clock, resign button and
			// showCards button
			oPlayerHuman.setClockInactive();
			oPlayerHuman.disableResignButton();
			oPlayerHuman.disableShowCardsButton();
		}

		if (oActivePlayer == oCom1Position) {
			oActivePlayerPart.setCom1Active();
			// Opponent clocks run only during TRICK_PLAYING and BIDDING.
			if(oCurrentGameState == SkatGameData.GameState.TRICK_PLAYING || oCurrentGameState == SkatGameData.GameState.BIDDING) {
				oPlayer1.setClockActive();	
			}
		} else {
			oPlayer1.setClockInactive();
		}

		if (oActivePlayer == oCom2Position) {
			oActivePlayerPart.setCom2Active();
			if(oCurrentGameState == SkatGameData.GameState.TRICK_PLAYING || oCurrentGameState == SkatGameData.GameState.BIDDING) {
				oPlayer2.setClockActive();	
			}
		} else {
			oPlayer2.setClockInactive();
		}
	}

	public void onSetSkat(String tableName, CardList skat) {
		// The human takes the skat when declaring, or in SCHIEBERAMSCH when it is the human's
		// turn; the hand is then resorted and redrawn.
		if (oPlayerHuman.isCurrentDeclarer()
				|| (oCurrentGameState.equals(SkatGameData.GameState.SCHIEBERAMSCH) && oActivePlayer == oPlayerPosition)) {
			oPlayerHuman.takeStock(skat);
			oPlayerHuman.sort(oCurrentGameType);
			oPlayerHuman.addCardsToView();
			oPlayerHuman.enableCardListener();			
		}
	}

	@Override
	public void onSetTrickNumber(String tableName, int trickNumber) {
	}

	@Override
	public void onAddTrainingResult(GameType gameType, long episodes,
			long totalWonGames, long episodeWonGames, double avgDifference) {
	}

	public void onSetGameNumber(String tableName, int gameNumber) {
	}

	public void onSetPlayerNames(String tableName, String upperLeftPlayerName, String upperRightPlayerName, String lowerPlayerName) {
		// Only the two opponent names are applied to the seats.
		oPlayer1.setName(upperLeftPlayerName);
		oPlayer2.setName(upperRightPlayerName);
	}

	public void onSetDeclarer(String tableName, org.obnetra.util.Player player) {
		// Exactly one of the three declarer flags ends up true when the player matches a seat; the
		// others are set false.
		if (player == oPlayerPosition) {
			Log.w("ISSTable onSetDeclarer", "PlayerHuman is declarer");
			oIsHumanDeclarer = true;
			oPlayerHuman.setCurrentDeclarer(true);
		} else {
			oIsHumanDeclarer = false;
			oPlayerHuman.setCurrentDeclarer(false);
		}
		
		if (player == oCom1Position) {
			oIsCom1Declarer = true;
			Log.w("ISSTable onSetDeclarer", "Player1 is declarer");
			oPlayer1.setCurrentDeclarer(true);
		} else {
			oIsCom1Declarer = false;
			oPlayer1.setCurrentDeclarer(false);
		}
		
		if (player == oCom2Position) {
			oIsCom2Declarer = true;
			Log.w("ISSTable onSetDeclarer", "Player2 is declarer");
			oPlayer2.setCurrentDeclarer(true);
		} else {
			oIsCom2Declarer = false;
			oPlayer2.setCurrentDeclarer(false);
		}
		
		// Bidding is over, so the passed list is cleared and the declarer becomes active.
		oPassedPlayers.clear();
		onSetActivePlayer(tableName, player);
	}

	@Override
	public void onSetGeschoben(String tableName, org.obnetra.util.Player player) {
	}

	@Override
	public void onSetDiscardedSkat(String tableName, org.obnetra.util.Player pActivePlayer, 
			CardList pSkatBefore, CardList pDiscardedSkat) {
		// An opponent declarer's hand gains the picked-up skat and loses the discarded cards.
		if (pActivePlayer == oCom1Position) {
			oPlayer1.addCards(pSkatBefore);
			oPlayer1.removeCards(pDiscardedSkat);
		} else if (pActivePlayer == oCom2Position) {
			oPlayer2.addCards(pSkatBefore);
			oPlayer2.removeCards(pDiscardedSkat);
		}

	}

	@Override
	public void onSetPlayedTrick(String tableName, Trick trick) {
		// The winning card is marked on the desk before the trick area is cleared and refilled.
		oDeskCards.markWinnerCard(getWinnerCard(trick));

		oTrickCards.clearTrickCards(true);

		// Cards are added in forehand, middlehand, rearhand order, matching each trick role to the
		// seat that holds it.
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
		oPlayerHuman.clearErrorCards();
	}

	@Override
	public void onShowMessage(int pMessageType, String pTitle, String pMessage) {
		
	}
	
	public void onShowErrorMessage(String pTitle, String pMessage) {
		// The whole body is guarded so a malformed message is only printed, never thrown to the
		// caller.
		try {
		Log.w("ErrorMessage", pMessage);
		// Message codes are matched exactly; a full table or running game also leaves the table.
		if (pMessage.equals("_not_allowed_when_playing")) {
			Toast.makeText(this, getResources().getString(R.string.dialog_iss_not_allowed), Toast.LENGTH_LONG).show();
		}
		if (pMessage.equals("_Table")) {
			Toast.makeText(this, String.format(getResources().getString(R.string.dialog_iss_full_table_header), oCurrentTableName), Toast.LENGTH_LONG).show();
			
			leaveTable();
			}
		if (pMessage.equals("_Game_underway")
				&& !"AndroidTable".equals(oCurrentTableName)) {
			Toast.makeText(this,
					getResources().getString(R.string.dialog_iss_game_underway), Toast.LENGTH_LONG).show();
			
			leaveTable();
			}
		if (pMessage.startsWith("Nicht erlaubte Karte ausgespielt.")
				|| pMessage.startsWith("This card is not allowed.")) {
				// A refused card is read from the text between the first "(" and the first ")" and
				// passed to Card.valueOf before being returned to the hand.
				String tCard = pMessage.substring(pMessage.indexOf("(") + 1, pMessage.indexOf(")"));
				Log.w("ErrorMessage", "Card not allowed:"+tCard);
				onShowCardNotAllowedMessage(Card.valueOf(tCard));
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the invitation dialog while the lobby is open, otherwise declines the invitation
	 */
	@Override
	public boolean onShowISSTableInvitation(String pInvitor, String pTableName) {
		Log.d("ISSTableActivity", "onShowISSTableInvitation invitor "+pInvitor+" table "+pTableName);
		
		// An invitation arriving while the lobby is closed is declined at once and shown as a
		// toast.
		if(!oLobby.isOpen()) {
			Log.d("ISSTableActivity", "onShowISSTableInvitation return false lobby is not open "+oLobby.isOpen()+" "+oLobby.isPlayerListOpen());
			sendInvitationAnswer(false);
			Toast.makeText(this, String.format(getResources().getString(R.string.text_iss_invitation_not_allowed), pInvitor), Toast.LENGTH_LONG).show();
		} else {
			oInvitationTableName = pTableName;
			oInvitationUserName = pInvitor;
			showDialog(DIALOG_INVITATION);
		}
		// Returns false whether the invitation was shown or declined.
		return false;
	}

	@Override
	public void onSetPlayerTime(org.obnetra.util.Player pPlayer, double pTime) {
		// The remaining time goes to the seat that matches; other seats are ignored.
		if(pPlayer == oPlayerPosition) {
			oPlayerHuman.setTime(pTime);		
		} else if (pPlayer == oCom1Position) {
			oPlayer1.setTime(pTime);
		} else if (pPlayer == oCom2Position) {
			oPlayer2.setTime(pTime);
		}
	}

	@Override
	public void onSetOuverCards(String pTableName,
			org.obnetra.util.Player declarer, CardList pCards) {
		// The open cards are added through onAddCards, then an opponent declarer's hand is shown
		// face up.
		onAddCards(pTableName, declarer, pCards);
		oOvert = true;
		if(declarer == oCom1Position) {
			oPlayer1.showOuvertCards(oCurrentGameType);
		}
		
		if(declarer == oCom2Position) {
			oPlayer2.showOuvertCards(oCurrentGameType);
		}
	}

	@Override
	public void onShowMessage(String pTitle, String pMessage) {
		
	}

	@Override
	public String getSaveGameFilename() {
		return SAVEGAME;
	}

	@Override
	public List<StatisticTypes.StatisticType> getInitialStatistics() {
		// A fresh list is built on every call, in the order listed.
		ArrayList<StatisticTypes.StatisticType> types = new ArrayList<StatisticTypes.StatisticType>();
		types.add(StatisticTypes.StatisticType.TOTALGAMES);
		types.add(StatisticTypes.StatisticType.PLAYED);
		types.add(StatisticTypes.StatisticType.WON);
		types.add(StatisticTypes.StatisticType.SUIT);
		types.add(StatisticTypes.StatisticType.CLUBS);
		types.add(StatisticTypes.StatisticType.SPADES);
		types.add(StatisticTypes.StatisticType.HEARTS);
		types.add(StatisticTypes.StatisticType.DIAMONDS);
		types.add(StatisticTypes.StatisticType.GRAND);
		types.add(StatisticTypes.StatisticType.NULL);
		types.add(StatisticTypes.StatisticType.OUVERT);
		types.add(StatisticTypes.StatisticType.HAND);
		types.add(StatisticTypes.StatisticType.SCHNEIDER);
		types.add(StatisticTypes.StatisticType.SCHWARZ);
		types.add(StatisticTypes.StatisticType.HIGHESTBIDVALUE);
		types.add(StatisticTypes.StatisticType.NOTPLAYED);
		types.add(StatisticTypes.StatisticType.WONNOTPLAYED);
		types.add(StatisticTypes.StatisticType.POINTSPLAYEDPOSITIVE);
		types.add(StatisticTypes.StatisticType.POINTSPLAYEDNEGATIVE);
		types.add(StatisticTypes.StatisticType.POINTSNOTPLAYEDPOSITIVE);
		types.add(StatisticTypes.StatisticType.POINTSNOTPLAYEDNEGATIVE);
		types.add(StatisticTypes.StatisticType.RESIGN);
		types.add(StatisticTypes.StatisticType.SHOWCARDS);
		return types;
	}


	@Override
	public void onShowHelpDialog() {
		
	}


	@Override
	public void onShowLicenseDialog() {
		
	}


	@Override
	public void onShowWelcomeDialog() {
		
	}


	@Override
	public void onStartSeries(String pTableName) {
		
	}


	@Override
	public void onStartGame(String pTableName) {
		
	}


	@Override
	public void onStartBidding() {
		
	}


	@Override
	public void onShowSeriesResults() {
	}


	@Override
	public void onStartDiscarding() {
		
	}


	@Override
	public void onStartPlaying() {
		
	}


	@Override
	public void onShowGameResults() {
		
	}

	@Override
	public void onSetGameState(String pTableName, SkatGameData.GameState pGameState) {
		Log.d("ISSTableActivity", "Gemstate:"+pGameState.toString());
		// The state is stored before the switch, so handlers that run later see the new phase.
		oCurrentGameState = pGameState;
		switch (pGameState) {
		case GAME_START:
			// A new game clears declarer flags, copies names into the block and game end, and
			// locks the opponent ready buttons.
			oIsHumanDeclarer = false;
			oIsCom1Declarer = false;
			oIsCom2Declarer = false;
	
			oGameEnd.setPlayerName1(oPlayer1.getName());
			oSkatBlock.setPlayerName1(oPlayer1.getName());
			oGameEnd.setPlayerName2(oPlayer2.getName());
			oSkatBlock.setPlayerName2(oPlayer2.getName());
			
			oPlayer1.setNameVisibility(View.VISIBLE);
			oPlayer2.setNameVisibility(View.VISIBLE);
			oPlayer1.setEnableReady(false);
			oPlayer2.setEnableReady(false);
			oLobby.setUpdateLobbyNames(false);
			
			oDeskCards.clear();
			oTrickCards.clearTrickCards(true);
	
			oPassedPlayers.clear();
			// Bidding restarts at 18, the lowest skat bid.
			oCurrentBidValue = 18;
	
			oActivePlayerPart.enable();
			oLayoutControl.removeAllViews();
			break;
	
		case DEALING:
			oPlayer1.showCards();
			oPlayer2.showCards();
			oPlayerHuman.showCards();
			break;
	
		case BIDDING:
			oActivePlayerPart.enable();
			break;
			
		case RAMSCH_GRAND_HAND_ANNOUNCING:
			oPlayer1.disableBidding();
			oPlayer2.disableBidding();
			
			// Without the grand hand option the calling thread waits 1000 ms and then triggers
			// PLAY_SCHIEBERAMSCH.
			if(oPrefs.getBoolean("option_skat_ramschgrandhandpossible", false)) {
				oPlayerHuman.askForGrandHand();
			} else {
				oPlayerHuman.disableBidding();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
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
			
			// oPickingUpSkat stops the control view being added twice if this state arrives again;
			// TRICK_PLAYING clears it.
			if (oPlayerHuman.isCurrentDeclarer() && !oPickingUpSkat) {
				oLayoutControl.removeAllViews();
				oLayoutControl.addView(oUserControl.getView());
				oUserControl.setGameType(oPlayerHuman.getCurrentGameType());
				oUserControl.enable();	
				oPickingUpSkat = true;
			}
			
			break;
	
		case TRICK_PLAYING:
			oPickingUpSkat = false;
			oDeskCards.setVisible();
			oTrickCards.setVisible();
			oPlayerHuman.fireCardOnClick(true);
			oPlayerHuman.enableCardListener();
			oActivePlayerPart.enable();
			oLayoutControl.removeAllViews();
			break;
	
		case GAME_OVER:
			// Game over restores the default game type, clears the hold, unread and dealer values,
			// and unlocks the opponent ready buttons.
			oCurrentGameType = GameType.CLUBS;
			oHasToHold = false;
			oUnreadBlock = false;
			oDealer = null;		
			oActivePlayerPart.disable();
			
			oDeskCards.clear();
			oTrickCards.clearTrickCards(true);
			
			oPlayer1.setEnableReady(true);
			oPlayer2.setEnableReady(true);
			oIsPlayingRamsch = false;
			break;

		default:
			break;
		}		
	}
	
	/**
	 * Handles taps on the skat-block image: stops its animation, opens the block and shows its
	 * layout.
	 */
	private class SkatBlockListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			oImageSkat.clearAnimation();
			oSkatBlock.startOpenAnimation();
			oLayoutSkatblock.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * Builds the game announcement panel and handles its input. The panel has a take-skat button, a
 * game type radio group, Hand, Ouvert, Schneider and Schwarz checkboxes, and a Ready button.
 * Listeners keep two values up to date: the chosen game type and whether the skat was taken. After
 * each change, updateDependency makes the checkbox visibility match those values. Picking up the
 * skat and announcing are sent to the hosting AbstractSkatTable as actions, so the context must be
 * that table and also an Activity. getView resets the take-skat state, and enable shows the panel
 * with fresh choices.
 */
package de.sytevel.games.obnetra.skat.part;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import de.sytevel.games.obnetra.AbstractSkatTable;
import de.sytevel.games.obnetra.R;
import de.sytevel.games.obnetra.SkatTableActivity;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.gui.action.ObneTraAction;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;

public class UserControl {

	private static final int LAYOUT = R.layout.layout_dialog_usercontrol;

	private Context oContext;
	private Resources oRes;
	private RelativeLayout oLayout;
	private RelativeLayout oLayoutContent;
	private Button oButtonTakeSkat;
	private Button oButtonReady;
	private CheckBox oCheckHand;
	private CheckBox oCheckOuvert;
	private CheckBox oCheckSchneider;
	private CheckBox oCheckSchwarz;
	private RadioGroup oRadioGameType;

	/**
	 * Game type that Ready announces. The radio group listener and setGameType both change it.
	 */
	private GameType oGameType = GameType.GRAND;
	/**
	 * True once the skat has been picked up. While true, updateDependency hides Schneider and
	 * Schwarz. Only getView sets it back to false.
	 */
	private boolean oTakeSkat = false;
	private String oLocale = "en";
	/**
	 * Both flags come from the first letter of the deck picture preference. When both are false,
	 * neither German nor English drawables are used, so Grand gets radio_b.
	 */
	private boolean oGermanDeck = false;
	private boolean oEnglishDeck = false;

	private UserControl(Context pContext) {
		oContext = pContext;
		oRes = pContext.getResources();

		SharedPreferences tPrefs = PreferenceManager.getDefaultSharedPreferences(oContext);
		// If a player preference ends in com1neu or com2neu, the default becomes Clubs. The same
		// test further down hides the Grand and Null buttons, which leaves only suit games to
		// choose from.
		if (oContext instanceof SkatTableActivity && (tPrefs.getString("option_player1", "com1algorithm").endsWith("com1neu") || tPrefs.getString("option_player2", "com2algorithm").endsWith("com2neu"))) {
			oGameType = GameType.CLUBS;
		}
		
		LayoutInflater tInflater = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		oLayout = new RelativeLayout(pContext);
		// The generic dialog frame is inflated first, and its CONTENT child then receives the
		// panel's own controls.
		tInflater.inflate(R.layout.layout_dialog,oLayout);
		oLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)oRes.getDimension(R.dimen.usercontrollayout_layoutwidth),(int)oRes.getDimension(R.dimen.usercontrollayout_layoutheight)));

		oLayoutContent = (RelativeLayout)oLayout.findViewById(R.id.CONTENT);

		RelativeLayout tLayout = new RelativeLayout(pContext);
		tInflater.inflate(LAYOUT,tLayout);
		RelativeLayout tLayoutAdd = (RelativeLayout)tLayout.findViewById(R.id.LAYOUT);
		((RelativeLayout)tLayoutAdd.getParent()).removeAllViews();
		oLayoutContent.addView(tLayoutAdd);
		
		if (oContext instanceof SkatTableActivity && (tPrefs.getString("option_player1", "com1algorithm").endsWith("com1neu") || tPrefs.getString("option_player2", "com2algorithm").endsWith("com2neu"))) {
			oLayoutContent.findViewById(R.id.GRAND).setVisibility(View.INVISIBLE);
			oLayoutContent.findViewById(R.id.NULL).setVisibility(View.INVISIBLE);			
		}

		oButtonTakeSkat = (Button)oLayoutContent.findViewById(R.id.TAKESKAT);
		// The click handlers use checkboxes that are assigned further down. This works because
		// clicks can only arrive after the constructor has finished.
		oButtonTakeSkat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// update status buttons
				oButtonTakeSkat.setEnabled(false);
				// Taking the skat ends any hand game, so Hand is cleared and hidden. The button is
				// disabled so the skat is taken only once per enable.
				oCheckHand.setChecked(false);
				oCheckHand.setVisibility(View.INVISIBLE);

				oTakeSkat = true;
				updateDependency();
				((AbstractSkatTable)oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.PICK_UP_SKAT));
			}
		});

		oButtonReady = (Button)oLayoutContent.findViewById(R.id.START);
		oButtonReady.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// announce selected game
				GameAnnouncement.GameAnnouncementFactory tFactory = GameAnnouncement.getFactory();

				// Discarded cards are passed on only when the table returns a list; a null result
				// leaves them out of the announcement.
				CardList tCards = ((AbstractSkatTable)oContext).getDiscardedCards();
				if (tCards != null) {

					tFactory.setDiscardedCards(tCards);
				}

				tFactory.setGameType(oGameType);
				if (GameType.NULL.equals(oGameType) && oCheckOuvert.isChecked()) tFactory.setOuvert(true);
				if (oCheckHand.isChecked()) tFactory.setHand(Boolean.TRUE);
				if (oCheckOuvert.isChecked()) tFactory.setOuvert(Boolean.TRUE);
				if (oCheckSchneider.isChecked()) tFactory.setSchneider(Boolean.TRUE);
				if (oCheckSchwarz.isChecked()) tFactory.setSchwarz(Boolean.TRUE);

				((AbstractSkatTable)oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.ANNOUNCE_GAME,tFactory.getAnnouncement()));
				// GONE takes the panel out of the layout after announcing; enable makes it visible
				// again.
				oLayout.setVisibility(View.GONE);
			}
		});

		String tDecktype = PreferenceManager.getDefaultSharedPreferences(pContext).getString("option_deckpicture","uok");
		// Only the first character is read. The default "uok" starts with u and selects German
		// drawables, a leading j selects English ones, and anything else selects neither.
		if (tDecktype.charAt(0) == 'u' || tDecktype.charAt(0) == 'U') oGermanDeck = true;
		else if (tDecktype.charAt(0) == 'j' || tDecktype.charAt(0) == 'J') oEnglishDeck = true;
		oLocale = ((Activity)pContext).getBaseContext().getResources().getConfiguration().locale.toString();

		// Hand starts checked and disabled, so the player cannot toggle it. Only taking the skat
		// clears it, and enable checks it again.
		oCheckHand = (CheckBox)oLayoutContent.findViewById(R.id.HAND);
		oCheckHand.setTextColor(ColorStateList.valueOf(Color.WHITE));
		oCheckHand.setEnabled(false);
		oCheckHand.setChecked(true);
		oCheckHand.setVisibility(View.VISIBLE);

		oCheckOuvert = (CheckBox)oLayoutContent.findViewById(R.id.OUVERT);
		oCheckOuvert.setTextColor(ColorStateList.valueOf(Color.WHITE));
		// Every checkbox change reruns updateDependency, so changes cascade: clearing Schneider
		// clears Schwarz, which in turn clears Ouvert.
		oCheckOuvert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				updateDependency();
			}
		});

		oCheckSchneider = (CheckBox)oLayoutContent.findViewById(R.id.SCHNEIDER);
		oCheckSchneider.setTextColor(ColorStateList.valueOf(Color.WHITE));
		oCheckSchneider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				updateDependency();
			}
		});

		oCheckSchwarz = (CheckBox)oLayoutContent.findViewById(R.id.SCHWARZ);
		oCheckSchwarz.setTextColor(ColorStateList.valueOf(Color.WHITE));
		oCheckSchwarz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				updateDependency();
			}
		});

		oRadioGameType = (RadioGroup)oLayoutContent.findViewById(R.id.GAMETYPE);
		oRadioGameType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {

				// An id that is not listed leaves the previous game type unchanged.
				switch (checkedId) {
				
				case R.id.GRAND:
					oGameType = GameType.GRAND;
					break;
				case R.id.NULL:
					oGameType = GameType.NULL;
					break;
				case R.id.CLUBS:
					oGameType = GameType.CLUBS;
					break;
				case R.id.SPADES:
					oGameType = GameType.SPADES;
					break;
				case R.id.HEARTS:
					oGameType = GameType.HEARTS;
					break;
				case R.id.DIAMONDS:
					oGameType = GameType.DIAMONDS;
					break;
				}

				updateDependency();
				((AbstractSkatTable)oContext).sortUserCards(oGameType);
			}
		});

		// These drawables depend on oGermanDeck and oEnglishDeck, which is why the deck preference
		// has to be read before this point.
		RadioButton tButton = (RadioButton)oLayoutContent.findViewById(R.id.NULL);
		tButton.setButtonDrawable(getRadioButtonResourceIdFromGameType(GameType.NULL));
		tButton =  (RadioButton)oLayoutContent.findViewById(R.id.GRAND);
		tButton.setButtonDrawable(getRadioButtonResourceIdFromGameType(GameType.GRAND));
		tButton =  (RadioButton)oLayoutContent.findViewById(R.id.CLUBS);
		tButton.setButtonDrawable(getRadioButtonResourceIdFromGameType(GameType.CLUBS));
		tButton =  (RadioButton)oLayoutContent.findViewById(R.id.SPADES);
		tButton.setButtonDrawable(getRadioButtonResourceIdFromGameType(GameType.SPADES));
		tButton =  (RadioButton)oLayoutContent.findViewById(R.id.HEARTS);
		tButton.setButtonDrawable(getRadioButtonResourceIdFromGameType(GameType.HEARTS));
		tButton =  (RadioButton)oLayoutContent.findViewById(R.id.DIAMONDS);
		tButton.setButtonDrawable(getRadioButtonResourceIdFromGameType(GameType.DIAMONDS));

		oLayout.requestLayout();
		// The panel starts invisible until enable is called.
		oLayout.setVisibility(View.INVISIBLE);
	}

	/*
	 * Returns ressource id for game types radio output
	 */
	private int getRadioButtonResourceIdFromGameType(GameType pGameType) {
		
		// Null, and any type not listed below, keeps this default drawable.
		int tResult = R.drawable.radio_null;
		
		switch (pGameType) {
		
		case CLUBS :
			tResult = oGermanDeck?R.drawable.radio_eichel:R.drawable.radio_clubs;
			break;
		case DIAMONDS :
			tResult = oGermanDeck?R.drawable.radio_schelle:R.drawable.radio_diamonds;
			break;
		case GRAND :
			// Grand has three variants: German deck gives radio_u, English gives radio_j, and
			// otherwise radio_b.
			tResult = oGermanDeck?R.drawable.radio_u:oEnglishDeck?R.drawable.radio_j:R.drawable.radio_b;
			break;
		case HEARTS :
			tResult = oGermanDeck?R.drawable.radio_herz:R.drawable.radio_hearts;
			break;
		case SPADES :
			tResult = oGermanDeck?R.drawable.radio_blatt:R.drawable.radio_spades;
			break;
		default : break;
		}
		return tResult;
	}
	
	public static UserControl getInstance(Context pContext) {

		return new UserControl(pContext);
	}

	/**
	 * Recomputes which option checkboxes are visible from oTakeSkat, oGameType and the current
	 * checks. Any option it hides is also unchecked, so a hidden box is never announced as
	 * checked.
	 */
	private void updateDependency() {

		if (oTakeSkat) {

			oCheckSchneider.setVisibility(View.INVISIBLE);
			oCheckSchwarz.setVisibility(View.INVISIBLE);
			oCheckSchneider.setChecked(false);
			oCheckSchwarz.setChecked(false);

			// Once the skat is taken, only Null keeps Ouvert available.
			if (oGameType == GameType.NULL) {
				oCheckOuvert.setVisibility(View.VISIBLE);
			} else {
				oCheckOuvert.setVisibility(View.INVISIBLE);
				oCheckOuvert.setChecked(false);
			}

		} else {
			// A hand Null game offers Ouvert but never Schneider or Schwarz.
			if (oGameType == GameType.NULL) {
				oCheckSchneider.setVisibility(View.INVISIBLE);
				oCheckSchwarz.setVisibility(View.INVISIBLE);
				oCheckOuvert.setVisibility(View.VISIBLE);
				oCheckSchneider.setChecked(false);
				oCheckSchwarz.setChecked(false);
			} else {
				oCheckSchneider.setVisibility(View.VISIBLE);

				// For Grand and suit games each option unlocks the next: Schwarz only after
				// Schneider, and Ouvert only after Schwarz. Example: with all three checked,
				// unchecking Schneider clears Schwarz here, and the check below then clears Ouvert
				// too.
				if (oCheckSchneider.isChecked()) {
					oCheckSchwarz.setVisibility(View.VISIBLE);
				} else {
					oCheckSchwarz.setVisibility(View.INVISIBLE);
					oCheckSchwarz.setChecked(false);
				}
				if (oCheckSchwarz.isChecked()) {
					oCheckOuvert.setVisibility(View.VISIBLE);
				} else {
					oCheckOuvert.setVisibility(View.INVISIBLE);
					oCheckOuvert.setChecked(false);
				}
			}
		}
	}

	public View getView() {
		
		// Every fetch of the view restores the hand-game state, so the option checkboxes are
		// recomputed as if the skat were still on the table.
		oTakeSkat = false;
		updateDependency();
		return oLayout;
	}

	public void setGameType(GameType pType) {
		oGameType = pType;
		// View.NO_ID stays only for a type not listed; RadioGroup.check(View.NO_ID) clears the
		// selection without firing a game type change.
		int tId = View.NO_ID;
		
		// Mapping to the radio id lets check() fire the group listener when the selection changes.
		// That listener updates the dependencies and re-sorts the cards, just as a manual choice
		// would.
		switch (oGameType) {

		case GRAND : tId = R.id.GRAND;
			break;
		case NULL : tId = R.id.NULL;
			break;
		case CLUBS : tId = R.id.CLUBS;
			break;
		case SPADES : tId = R.id.SPADES;
			oGameType = GameType.SPADES;
			break;
		case HEARTS : tId = R.id.HEARTS;
			break;
		case DIAMONDS : tId = R.id.DIAMONDS;
			break;
		}
		oRadioGameType.check(tId);
	}
	
	/**
	 * Reopens the panel for a new announcement: take-skat becomes usable again, Hand is checked
	 * and the other options are cleared. oTakeSkat is not reset here, only in getView. The
	 * unchecking fires the listeners, which rerun updateDependency.
	 */
	public void enable() {
		
		oLayout.setVisibility(View.VISIBLE);
		oButtonTakeSkat.setEnabled(true);
		oCheckHand.setChecked(true);
		oCheckHand.setVisibility(View.VISIBLE);
		oCheckOuvert.setChecked(false);
		oCheckSchneider.setChecked(false);
		oCheckSchwarz.setChecked(false);
	}
	
	/**
	 * The constructor never changes the Ready button's enabled state; only this method does.
	 */
	public void enableReadyButton(boolean pEnable) {
		
		oButtonReady.setEnabled(pEnable);
	}
}

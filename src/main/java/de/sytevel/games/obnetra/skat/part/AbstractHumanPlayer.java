/*
 * Builds and drives the on-screen panel of a human Skat player: its cards area, dealer/position
 * icon, game-type icon, clock, bidding area, and show-cards and resign buttons. The constructor
 * inflates the layout and reads the deck and position-icon preferences and the locale, which later
 * pick the icons. Per-game flags (dealer, declarer, show-cards and resign already sent) gate the
 * enable methods, so each signal is sent at most once per game until newGame clears them. The
 * button listeners call back into the hosting ISSTableActivity, so the context must be that
 * activity.
 */
package de.sytevel.games.obnetra.skat.part;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sytevel.games.obnetra.ISSTableActivity;
import de.sytevel.games.obnetra.R;

import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;

public abstract class AbstractHumanPlayer extends AbstractAndroidHumanPlayer {

	protected boolean isDealer = false;
	protected boolean isDeclarer = false;
	/**
	 * Hand of this player; subclasses fill it, and getImmutableCardsCopy hands out copies.
	 */
	protected CardList oCards = new CardList();
	/**
	 * Set once the show-cards signal is sent; blocks enableShowCardsButton until newGame resets
	 * it.
	 */
	private boolean isShowCardsTriggered = false;
	/**
	 * Set by resign(); blocks enableResignButton until newGame resets it.
	 */
	private boolean isResignTriggered = false;

	private boolean oShowPosition = false;
	/**
	 * Locale string such as "de_DE"; a "de" substring selects the German icons.
	 */
	private String oLocale = "en";
	private boolean oGermanDeck = false;

	protected Context oContext;
	protected Resources oRes;

	protected RelativeLayout oLayout;
	protected RelativeLayout oAllCardsLayout;
	protected RelativeLayout oCardLayout;
	protected ImageView oDealerImage;
	protected ImageView oPlayImage;
	protected ImageButton oResignButton;
	protected Button oShowCardsButton;
	protected TextView oClock;
	protected RelativeLayout oBiddingLayout;

	/**
	 * Constructor
	 * 
	 * @param pLayout
	 *            the ID of the view related to the player
	 * @param pContext
	 *            context for finding resources
	 */
	protected AbstractHumanPlayer(int pLayout, final Context pContext) {

		super();

		oContext = pContext;
		// The cast to Activity below also needs this context to be an Activity, or construction
		// fails with a ClassCastException.
		oRes = pContext.getResources();

		LayoutInflater inflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		oLayout = new RelativeLayout(oContext);
		// Inflating into a fresh RelativeLayout makes it the parent, so every findViewById below
		// searches only this player's views.
		inflater.inflate(pLayout, oLayout);

		oAllCardsLayout = (RelativeLayout) oLayout.findViewById(R.id.ALLCARDS);
		oCardLayout = (RelativeLayout) oLayout.findViewById(R.id.CARDS);

		// Layout des CardLayouts manuell setzen
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Width wraps the cards and height fills the parent, so the hand stays horizontally
		// centred whatever its card count.
		oCardLayout.setLayoutParams(lp);
		oCardLayout.requestLayout();

		oDealerImage = (ImageView) oLayout.findViewById(R.id.DEALER);
		oPlayImage = (ImageView) oLayout.findViewById(R.id.PLAY);
		oResignButton = (ImageButton) oLayout.findViewById(R.id.RESIGN);
		oShowCardsButton = (Button) oLayout.findViewById(R.id.SHOWCARDS);
		oClock = (TextView) oLayout.findViewById(R.id.CLOCK);
		oBiddingLayout = (RelativeLayout) oLayout.findViewById(R.id.BIDDING);

		// check preference for german deck
		String lDeck = PreferenceManager.getDefaultSharedPreferences(pContext).getString("option_deckpicture", "uok");
		// Only the first letter counts: the default "uok" starts with 'u', so the German deck is
		// on unless the preference says otherwise.
		if (lDeck.charAt(0) == 'u' || lDeck.charAt(0) == 'U')
			oGermanDeck = true;

		// check preference for position icons
		if (PreferenceManager.getDefaultSharedPreferences(pContext).getString("option_positionicon", "fmr").equalsIgnoreCase("fmr"))
			oShowPosition = true;

		oLocale = ((Activity) pContext).getBaseContext().getResources().getConfiguration().locale.toString();
		if (oLocale != null) {
			// For a German locale the dealer image starts with the icon_g resource, kept until
			// setCurrentPosition replaces it.
			if (oLocale.contains("de"))
				oDealerImage.setImageResource(R.drawable.icon_g);
		}

	}

	private int getDealerResource(Player pPosition) {

		int lDealerResource = R.drawable.icon_r;

		// The icon comes from the inherited oCurrentPosition, which super.setCurrentPosition has
		// already updated. Rearhand gets icon_h for "de" and otherwise keeps the default icon_r.
		switch (oCurrentPosition) {
			case FOREHAND:
				if (oLocale != null) {
					if (oLocale.contains("de"))
						lDealerResource = R.drawable.icon_v;
					else
						lDealerResource = R.drawable.icon_f;
				} else
					lDealerResource = R.drawable.icon_f;
				break;
			case MIDDLEHAND:
				lDealerResource = R.drawable.icon_m;
				break;
			case REARHAND:
				if (oLocale != null) {
					if (oLocale.contains("de"))
						lDealerResource = R.drawable.icon_h;
				} else
					lDealerResource = R.drawable.icon_r;
				break;
			default:
				break;
		}
		return lDealerResource;
	}

	/**
	 * Sets the current player position
	 * 
	 * @param pPosition
	 *            Position of the player
	 */
	@Override
	public void setCurrentPosition(Player pPosition) {

		super.setCurrentPosition(pPosition);

		if (oShowPosition) {
			// With the position preference off, the dealer image keeps its earlier resource and
			// visibility.
			oDealerImage.setImageResource(getDealerResource(pPosition));
			oDealerImage.setVisibility(View.VISIBLE);
		}
	}

	public void disableShowCardsButton() {
		oShowCardsButton.setVisibility(View.INVISIBLE);
	}

	public void enableShowCardsButton() {

		// Only the declarer gets the button, and only until it has been pressed once in this game.
		if (!isShowCardsTriggered && isDeclarer) {

			oShowCardsButton.setVisibility(View.VISIBLE);
			oShowCardsButton.setEnabled(true);
			oShowCardsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((ISSTableActivity) oContext).sendShowCardsSignal();
					// Disabling straight away stops a second tap from sending the signal again.
					oShowCardsButton.setEnabled(false);
					isShowCardsTriggered = true;
				}
			});
		}
	}

	public void disableResignButton() {
		oResignButton.setVisibility(View.INVISIBLE);
		// The resign button and its text label are always shown and hidden together.
		oLayout.findViewById(R.id.RESIGNTEXT).setVisibility(View.INVISIBLE);
	}

	/**
	 * Resign game setup.
	 */
	public void resign() {

		((ISSTableActivity) oContext).sendResignSignal();
		oResignButton.setEnabled(false);
		// Blocks enableResignButton from showing the button again this game.
		isResignTriggered = true;
	}

	public void enableResignButton() {

		if (!isResignTriggered) {

			oResignButton.setVisibility(View.VISIBLE);
			oLayout.findViewById(R.id.RESIGNTEXT).setVisibility(View.VISIBLE);
			oResignButton.setEnabled(true);
			oResignButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// ask for confirmation before resigning
					((ISSTableActivity) oContext).showDialog(ISSTableActivity.DIALOG_RESIGN);
				}
			});
		}
	}

	/**
	 * @param pTime
	 *            the time string to display
	 */
	protected void setPlayerTime(String pTime) {

		oClock.setText(pTime);
		oClock.setVisibility(View.VISIBLE);
	}

	public CardList getImmutableCardsCopy() {
		return oCards.getImmutableCopy();
	}

	/**
	 * @return UI elements for the human player
	 */
	public View getView() {
		return oLayout;
	}

	/**
	 * @param pContext
	 *            application context
	 */
	protected void setContext(Context pContext) {
		oContext = pContext;
	}

	/**
	 * Enables the bidding buttons
	 */
	public void enableBidding() {

		Log.d("AbstractHumanPlayer", "enableBidding()");
		oBiddingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Disables the bidding buttons
	 */
	public void disableBidding() {

		Log.d("AbstractHumanPlayer", "disableBidding()");
		oBiddingLayout.setVisibility(View.INVISIBLE);

		// Leaving bidding also hides the game-type icon that showSortType may have shown.
		hideSortType();
	}

	/**
	 * Show cards of human player
	 */
	public void showCards() {
		oCardLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Starting new game
	 */
	public void newGame() {

		// reset game state values
		isDealer = false;
		isDeclarer = false;
		isShowCardsTriggered = false;
		// Clearing both trigger flags lets the show-cards and resign buttons be enabled again in
		// the next game.
		isResignTriggered = false;

		// cleaning table
		oClock.setVisibility(View.INVISIBLE);
		oDealerImage.setVisibility(View.INVISIBLE);
		oPlayImage.setVisibility(View.INVISIBLE);
		oCardLayout.setVisibility(View.INVISIBLE);
		oBiddingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Set this player as the active dealer tag.
	 */
	public void setDealer() {

		isDealer = true;
		// Shows whatever dealer or position icon was last set on the image.
		oDealerImage.setVisibility(View.VISIBLE);
	}

	/**
	 * @return true if this player is the current dealer
	 */
	public boolean isDealer() {
		return isDealer;
	}

	/**
	 * @return true if this player is the current declarer
	 */
	public boolean isCurrentDeclarer() {
		return isDeclarer;
	}

	public void setCurrentDeclarer(boolean pIsDeclarer) {
		isDeclarer = pIsDeclarer;
	}

	/**
	 * Called to set the current declarer.
	 * @param pGameType
	 *            game type whose icon is shown
	 */
	public void isDeclarer(GameType pGameType) {

		isDeclarer = true;

		// Suit games pick German-deck or French-deck suit icons from the deck preference. Grand
		// picks icon_b for a "de" locale, otherwise icon_j. Any type not listed keeps the previous
		// image but still makes it visible.
		switch (pGameType) {

			case CLUBS:

				if (oGermanDeck)
					oPlayImage.setImageResource(R.drawable.icon_eichel);
				else
					oPlayImage.setImageResource(R.drawable.icon_clubs);

				break;

			case SPADES:

				if (oGermanDeck)
					oPlayImage.setImageResource(R.drawable.icon_blatt);
				else
					oPlayImage.setImageResource(R.drawable.icon_spades);

				break;

			case HEARTS:

				if (oGermanDeck)
					oPlayImage.setImageResource(R.drawable.icon_herz);
				else
					oPlayImage.setImageResource(R.drawable.icon_hearts);

				break;

			case DIAMONDS:

				if (oGermanDeck)
					oPlayImage.setImageResource(R.drawable.icon_schelle);
				else
					oPlayImage.setImageResource(R.drawable.icon_diamonds);

				break;

			case GRAND:

				if (oLocale != null) {

					if (oLocale.contains("de"))
						oPlayImage.setImageResource(R.drawable.icon_b);
					else
						oPlayImage.setImageResource(R.drawable.icon_j);
				} else
					oPlayImage.setImageResource(R.drawable.icon_j);

				break;

			case NULL:

				oPlayImage.setImageResource(R.drawable.icon_null);
				break;
			default:
				break;
		}

		oPlayImage.setVisibility(View.VISIBLE);

	}

	public void showSortType(GameType pGameType) {

		// This also marks the player as declarer, as a side effect of showing the icon.
		isDeclarer(pGameType);
	}

	public void hideSortType() {
		oPlayImage.setVisibility(View.INVISIBLE);
	}
}

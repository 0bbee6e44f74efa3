package de.sytevel.games.obnetra.skat.part;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sytevel.games.obnetra.R;

import org.obnetra.player.AbstractObneTraPlayer;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;

/**
 * This class represents the <code>AI-View</code> in the Android-Skatgame.
 * It displays the complete <code>Skatgame</code> for a computer player.
 * 
 */
public abstract class AbstractAndroidAIPlayer extends AbstractObneTraPlayer {
	
	/**
	 * <code>true</code> if the player is dealer.
	 */
	protected boolean isDealer = false;
	/**
	 * Set by isDeclarer(GameType) or setCurrentDeclarer, and cleared by newGame.
	 */
	protected boolean isDeclarer = false;
	protected boolean isEnabled = false;
	
	protected CardList oCards = new CardList();
	protected org.obnetra.util.Player oCurrentPosition;
	
	// RelativeLayout which contatins whole View
	protected RelativeLayout oLayout;
	// RelativeLayout to show the held cards
	protected RelativeLayout oCardLayout;
	// Image showing the dealer
	protected ImageView oDealerImage;
	// Image to show if player resigns
	protected ImageView oResignImage;
	// Image for the current play action
	protected ImageView oPlayImage;
	// The current clock time
	protected TextView oClock;
    // The RelativeLayout to show the current bidding information
	protected RelativeLayout oBiddingLayout;
	// The name of the player
	protected TextView oName;
	// The name of the current bidding level
	protected TextView oBiddingText;

	/**
	 * Set when the "option_positionicon" preference is "fmr", which is also its default.
	 */
	private boolean oShowPosition = false;
	private String oLocale = "en";
	private boolean oGermanDeck = false;
	private String oBidding;
	private String[] oHolding;
	private String[] oPassing;
	protected Context oContext;
	protected Resources oRes;
	private String[] oActionHold;
	private String[] oActionPass;

	/**
	 * Constructor
	 * 
	 * @param pLayout The layout which is used by the given player
	 * @param pContext The apllication context
	 */
	@SuppressWarnings("deprecation")
	protected AbstractAndroidAIPlayer(int pLayout, Context pContext) {
		oContext = pContext;
		oRes = pContext.getResources();
		LayoutInflater inflater = (LayoutInflater)oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		oLayout = new RelativeLayout(oContext);
		// The given layout must contain every id looked up below, including TEXT inside BIDDING,
		// or later calls throw a NullPointerException.
		inflater.inflate(pLayout, oLayout);

		oCardLayout = (RelativeLayout)oLayout.findViewById(R.id.CARDS);
		oDealerImage = (ImageView)oLayout.findViewById(R.id.DEALER);
		oResignImage = (ImageView)oLayout.findViewById(R.id.RESIGN);
		oPlayImage = (ImageView)oLayout.findViewById(R.id.PLAY);
		oClock = (TextView)oLayout.findViewById(R.id.CLOCK);
		oBiddingLayout = (RelativeLayout)oLayout.findViewById(R.id.BIDDING);
		oName=(TextView)oLayout.findViewById(R.id.Name);

		String value =  
				PreferenceManager.getDefaultSharedPreferences(pContext).getString("option_deckpicture", "uok");
		// A preference value starting with 'u' or 'U' selects the German suit icons; an empty
		// string would throw at charAt(0).
		if (value.charAt(0) == 'u' || value.charAt(0) == 'U') {
			oGermanDeck  = true;
		}

		value = PreferenceManager.getDefaultSharedPreferences(pContext).getString("option_positionicon", "fmr");
		if (value.equalsIgnoreCase("fmr")) {
			oShowPosition = true;
		}

		// Needs an Activity as pContext, otherwise the cast throws.
		oLocale = ((Activity)pContext).getBaseContext().getResources().getConfiguration().locale.toString();

		oBiddingText = (TextView)oBiddingLayout.findViewById(R.id.TEXT);
		oBidding = pContext.getString(R.string.bidding_bid);
		oHolding = oRes.getStringArray(R.array.bidding_hold);
		oPassing = oRes.getStringArray(R.array.bidding_pass);
		oActionHold = oRes.getStringArray(R.array.bidding_actionhold);
		oActionPass = oRes.getStringArray(R.array.bidding_actionpass);

		// Any locale string containing "de" picks the German letter icons here and in
		// getDealerResource and isDeclarer.
		if (oLocale != null && oLocale.contains("de")) {
			oDealerImage.setImageResource(R.drawable.icon_g);
		}
	}

	protected void setContext(Context pContext) {
		oContext = pContext;
	}
	
	public void setPlayerTime(String pTime) {
		oClock.setText(pTime);
		oClock.setVisibility(View.VISIBLE);
	}
	
	private int getDealerResource(org.obnetra.util.Player pPosition) {
		int id = R.drawable.icon_r;
		// Switches on oCurrentPosition rather than pPosition; setCurrentPosition assigns the field
		// first, so both are the same there. A null field would throw.
		switch (oCurrentPosition) {
		case FOREHAND:
			id = oLocale != null && oLocale.contains("de") ? R.drawable.icon_v : R.drawable.icon_f;
			break;
		case MIDDLEHAND:
			id = R.drawable.icon_m;
			break;
		case REARHAND:
			id = oLocale != null && oLocale.contains("de") ? R.drawable.icon_h : R.drawable.icon_r;
			break;
		}
		return id;
	}
	
	public void setCurrentPosition(org.obnetra.util.Player pPosition) {
		oCurrentPosition=pPosition;
		if (oShowPosition) {
			oDealerImage.setImageResource(getDealerResource(pPosition));
			oDealerImage.setVisibility(View.VISIBLE);
		}
	}
	
	public org.obnetra.util.Player getCurrentPosition() {
		return oCurrentPosition;
	}

	public void setBid(int pBidValue) {
		enableBidding();
		// The bid strings are format patterns that take the bid value as a string argument.
		oBiddingText.setText(String.format(oBidding, String.valueOf(pBidValue)));
	}

	public void setHold(int pBidValue) {
		enableBidding();
		oBiddingText.setText(String.format(getRandomAnswer(oHolding), String.valueOf(pBidValue)));
	}

	public void setPass(int pBidValue) {
		enableBidding();
		oBiddingText.setText(String.format(getRandomAnswer(oPassing), String.valueOf(pBidValue)));
	}

	public void setName(String pNewName) {
		oName.setText(pNewName);
	}
	
	public CardList getImmutableCardsCopy() {
		return oCards.getImmutableCopy();
	}
	
	public View getView() {
		return oLayout;
	}

	private String getRandomAnswer(String[] pArray) {
    	// Picks an index from 0 to length-1; an empty array throws.
    	return pArray[(int) (Math.random() * pArray.length)];
    }
    
	public void resign(boolean pResign) {
		if (pResign) {
			oResignImage.setVisibility(View.VISIBLE);
		} else {
			oResignImage.setVisibility(View.INVISIBLE);
		}
	}

	public void enableBidding() {
		oBiddingLayout.setVisibility(View.VISIBLE);
	}

	public void disableBidding() {
		oBiddingLayout.setVisibility(View.INVISIBLE);
	}

	public void showCards() {
		oCardLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the display of the <code>AbstractAndroidAIPlayer</code>.
	 */
	public void newGame() {
		// Only the flags and visibility are reset; the position, name and cards stay as they were.
		isDealer=false;
		isDeclarer=false;
		resign(false);
		oClock.setVisibility(View.INVISIBLE);
		oDealerImage.setVisibility(View.INVISIBLE);
		oPlayImage.setVisibility(View.INVISIBLE);
		oCardLayout.setVisibility(View.INVISIBLE);
		oBiddingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the current player as the dealer.
	 */
	public void setDealer() {
		isDealer=true;
		oDealerImage.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Checks, if the current player is a <code>dealer</code>.
	 * 
	 * @return true, if the current player is <code>dealer</code>
	 */
	public boolean isDealer() {
		return isDealer;
	}

	/**
	 * Checks, if the current player is a <code>declarer</code>.
	 * 
	 * @return true, if the current player is <code>declarer</code>
	 */
	public boolean isCurrentDeclarer() {
		return isDeclarer;
	}

	public void setCurrentDeclarer(boolean pIsDeclarer) {
		isDeclarer = pIsDeclarer;
	}

	/**
	 * Shows the current player as the declarer.
	 * The appropriate play image is displayed depending on the gametype.
	 * 
	 * @param pGameType the current gametype
	 */
	public void isDeclarer(GameType pGameType) {
		isDeclarer=true;
		switch (pGameType) {
		case CLUBS:
			if (oGermanDeck)
				oPlayImage.setImageResource(R.drawable.icon_eichel);
			else oPlayImage.setImageResource(R.drawable.icon_clubs);
			break;
		case SPADES:
			if (oGermanDeck)
				oPlayImage.setImageResource(R.drawable.icon_blatt);
			else oPlayImage.setImageResource(R.drawable.icon_spades);
			break;
		case HEARTS:
			if (oGermanDeck)
				oPlayImage.setImageResource(R.drawable.icon_herz);
			else oPlayImage.setImageResource(R.drawable.icon_hearts);
			break;
		case DIAMONDS:
			if (oGermanDeck)
				oPlayImage.setImageResource(R.drawable.icon_schelle);
			else oPlayImage.setImageResource(R.drawable.icon_diamonds);
			break;
		case GRAND:
			// In Grand the German locale shows the icon_b image and all others show icon_j,
			// whatever deck preference is set.
			if (oLocale != null && oLocale.contains("de")) {
				oPlayImage.setImageResource(R.drawable.icon_b);
			} else {
				oPlayImage.setImageResource(R.drawable.icon_j);
			}
			break;
		case NULL:
			oPlayImage.setImageResource(R.drawable.icon_null);
			break;
		// Game types not listed keep whatever image was set before, but it is still made visible
		// below.
		default:
			break;
		}
		oPlayImage.setVisibility(View.VISIBLE);
	}

}

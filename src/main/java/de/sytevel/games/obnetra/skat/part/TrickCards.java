/*
 * Shows the cards of the last trick, one flipper per seat, each holding a deck back and the played
 * card, with the winning card tinted green. Adding a card marks that cards exist and toggles
 * oChangeState. A click on the layout flips all three flippers once and starts a DurationTask that
 * waits three seconds, then clears the trick only if oChangeState still has the value it had at
 * the click, so cards added in between are kept. Visibility also depends on the enable flag set
 * through enable and disable.
 */
package de.sytevel.games.obnetra.skat.part;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.sytevel.games.obnetra.R;
import de.sytevel.games.obnetra.helper.CardImage;
import de.sytevel.games.obnetra.helper.TrickCardFlipper;
import de.sytevel.games.obnetra.helper.VisualFactory;

import java.util.ArrayList;

import org.obnetra.util.Card;

public class TrickCards
{
	private static final int	LAYOUT					= R.layout.layout_trickcards;
	/**
	 * Milliseconds the flipped trick stays on screen before the delayed clear.
	 */
	private static final int	TIMETOSHOWTRICKCARDS	= 3000;

    private Context                     oContext;
	private TrickCardFlipper            oFlipperCom1;
	private TrickCardFlipper            oFlipperCom2;
	private TrickCardFlipper            oFlipperHuman;
	private ArrayList<TrickCardFlipper> oFlippers = new ArrayList<TrickCardFlipper>();
	private RelativeLayout              oLayout;
	/**
	 * Toggled on each added card; DurationTask compares it to tell whether the trick changed while
	 * it waited.
	 */
	private boolean                     oChangeState = false;
	/**
	 * Cleared after the first click and set again only by clearTrickCards(true), so the delayed
	 * clear, which passes false, leaves clicks blocked.
	 */
	private boolean                     oClickAllowed = true;
	private boolean                     oIsEnabled = false;
    private boolean                     hasTrickCards;
    private String                      oDeckColor;

	private TrickCards(Context pContext)
	{
		oContext = pContext;
        hasTrickCards = false;
        // The deck colour is read once here; a later change of the preference does not reach this
        // instance.
        oDeckColor = PreferenceManager.getDefaultSharedPreferences(oContext).
                getString("option_deckcolor", "blue");

		LayoutInflater inflater = (LayoutInflater) oContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.oLayout = new RelativeLayout(oContext);
	    inflater.inflate(LAYOUT, this.oLayout);
	    // The whole layout is the click target, not the single cards.
	    this.oLayout.setOnClickListener(new TrickCardListener());

	    oFlipperCom1 = (TrickCardFlipper)this.oLayout.findViewById(R.id.FLIPPERCOM1);
	    // Each flipper is emptied of any children from the layout file before use.
	    oFlipperCom1.removeAllViews();
	    oFlipperCom2 = (TrickCardFlipper)this.oLayout.findViewById(R.id.FLIPPERCOM2);
	    oFlipperCom2.removeAllViews();
	    oFlipperHuman = (TrickCardFlipper)this.oLayout.findViewById(R.id.FLIPPERHUMAN);
	    oFlipperHuman.removeAllViews();
	    
	    oFlippers.add(oFlipperCom1);
	    oFlippers.add(oFlipperCom2);
	    oFlippers.add(oFlipperHuman);

	    // Starts hidden until it is enabled and filled.
	    this.oLayout.setVisibility(View.INVISIBLE);
	}

    public static TrickCards getInstance(Context pContext)
    {
        return new TrickCards(pContext);
    }

    public void enable()
    {
        this.oIsEnabled = true;
    }

    public void disable()
    {
        this.oIsEnabled = false;
    }

    public View getView()
    {
		// Made visible only when cards are present and display is enabled; otherwise the
		// visibility is left as it was.
		if (hasTrickCards && this.oIsEnabled) {
			setVisible();
	    }

	    return this.oLayout;
	}

    public void setVisible()
    {
        this.oLayout.setVisibility(View.VISIBLE);
    }

    public void setInvisible()
    {
        this.oLayout.setVisibility(View.INVISIBLE);
    }

    public void showTrickCards()
    {
        // Unlike getView, this does not check that any card is present.
        if(this.oIsEnabled) {

            this.oLayout.setVisibility(View.VISIBLE);
        }
    }

	private void updateChangeState()
	{
		// The list holds the three flippers added in the constructor, so this always toggles; an
		// even number of adds between a click and the timeout brings back the old value.
		if (oFlippers.size() >= 3) {
			if (oChangeState) {
				oChangeState = false;
			} 
			else {
				oChangeState = true;
			}
		}
	}
	
	private ImageView createDeckImageView()
	{
		ImageView image = new ImageView(oContext);
		image.setImageResource(CardImage.getDeckCard(oDeckColor));
		return image;
	}
	
    private ImageView createCardImageView(Card pCard, boolean pWins)
    {
         ImageView image = new ImageView(oContext);
            
         image.setImageResource(CardImage.getCardResource(pCard.getPNGString(), oContext));

         if (pWins) {
            // A winning card gets a green colour filter from VisualFactory.
            image.setColorFilter(VisualFactory.createGreenColorFilter(70));
        }
        return image;
    }

	private void setAnimation(TrickCardFlipper pFlipper)
	{
        // New animation objects are loaded for the flipper each time a card is added.
        Animation animationFlipIn  = AnimationUtils.loadAnimation(oContext, R.anim.flipin);
        Animation animationFlipOut = AnimationUtils.loadAnimation(oContext, R.anim.flipout);

		pFlipper.setInAnimation(animationFlipIn);
        pFlipper.setOutAnimation(animationFlipOut);
	}
	
	public void addHumanTrickCard(Card pCard, boolean pWins)
	{
        this.hasTrickCards = true;

		oFlipperHuman.removeAllViews();
		// The deck back is added before the face, making them the flipper's first and second
		// child.
		oFlipperHuman.addView(createDeckImageView());		
        oFlipperHuman.addView(createCardImageView(pCard, pWins));
		oFlipperHuman.bringToFront();
		
		setAnimation(oFlipperHuman);
		updateChangeState();
	}
	
	public void addCom1TrickCard(Card pCard, boolean pWins)
	{
        this.hasTrickCards = true;
        
        oFlipperCom1.removeAllViews();
		oFlipperCom1.addView(createDeckImageView());
        oFlipperCom1.addView(createCardImageView(pCard, pWins));
		oFlipperCom1.bringToFront();

        setAnimation(oFlipperCom1);
		updateChangeState();
    }
	
	public void addCom2TrickCard(Card pCard, boolean pWins)
	{
        this.hasTrickCards = true;

		oFlipperCom2.removeAllViews();
		oFlipperCom2.addView(createDeckImageView());
		oFlipperCom2.addView(createCardImageView(pCard, pWins));
		oFlipperCom2.bringToFront();
		
		setAnimation(oFlipperCom2);
		updateChangeState();
	}
		
	public void clearTrickCards(boolean pAllowClickAfterClear)
	{
        // Passing false clears without allowing clicks again; the delayed clear uses this.
        if (pAllowClickAfterClear) {
            oClickAllowed = true;
        }
        oFlipperCom1.removeAllViews();
        oFlipperCom2.removeAllViews();
        oFlipperHuman.removeAllViews();

        this.oLayout.setVisibility(View.INVISIBLE);
        this.hasTrickCards = false;
	}
	
	private class TrickCardListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
            if (oClickAllowed) {
				for (TrickCardFlipper f : oFlippers) {
					f.showNext();
				}
			
				(new DurationTask(oChangeState)).execute(oContext);
				oClickAllowed = false;	
			}
		}
	}
	
	protected class DurationTask extends AsyncTask<Context, Integer, String>
	{
		private Boolean oDurationTaskChangeState; 
		
		public DurationTask(boolean pChangeState)
		{
			oDurationTaskChangeState = pChangeState;
		}

		@Override
		protected String doInBackground(Context... param)
		{
			try {
				Thread.sleep(TIMETOSHOWTRICKCARDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "COMPLETED";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread; a mismatch means cards were added after the click, so they
			// stay on screen.
			if (oDurationTaskChangeState == oChangeState) {
				clearTrickCards(false);
			}
		}
	}
}

/*
 * Shows one opponent seat at the table: a name label coloured by ready state, a hand drawn either
 * as ten face-down backs or as sorted open cards stacked downward, and a countdown clock. The card
 * list oCards and the views in oCardLayout are kept apart, so a caller must redraw after addCards
 * or removeCards. The clock runs in a ClockTask that wakes each second and publishes the stored
 * time less one. The UI-thread update feeds that value back through setPlayerTime, which stores
 * and displays it, so playerTimeInSeconds is shared by both threads and sets each next tick.
 */
package de.sytevel.games.obnetra.skat.part;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.sytevel.games.obnetra.R;
import de.sytevel.games.obnetra.helper.CardImage;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;

public class Player extends AbstractAndroidAIPlayer
{
	/**
	 * Vertical step in pixels between stacked cards, read from resources once; card number i sits
	 * i times this far down.
	 */
	private int						oCardMargin;
	/**
	 * Open-card views keyed by the card's toString, filled by getCard so that removeOuvertCard can
	 * find a single view; a later view for the same key replaces the earlier entry.
	 */
	private Map<String, ImageView>	oCardViews;
	/**
	 * Chooses which deck-back image set addDeckCards uses.
	 */
	private boolean					oLeftPlayer;
	/**
	 * When false, setReady leaves the name colour untouched; resetReady does not look at this
	 * flag.
	 */
	private boolean					oEnableReady	= true;
	private String					oDeckColor;

	private	ClockTask               countDownThread;
	/**
	 * Remaining thinking time in seconds; written on the UI thread by setTime and setPlayerTime
	 * and read by the running ClockTask in the background.
	 */
	private	double                  playerTimeInSeconds = 0;
	
	private Player(int pLayout, String pDeckColor, String pName, boolean pLeftPlayer, Context pContext)
	{
		super(pLayout, pContext);

		oCardMargin = (int) pContext.getResources().
                getDimension(R.dimen.playerlayout_card_margin);

		oCardViews = new HashMap<String, ImageView>();
		oLeftPlayer = pLeftPlayer;
		oDeckColor = pDeckColor;
		this.oName.setText(pName);
	}

	/**
	 * Only way to build a Player, since the constructor is private; each call makes a new one.
	 */
	public static Player getInstance(int pLayout, String pDeckColor,
                                     String pName, boolean pLeftPlayer, Context pContext)
	{
		return new Player(pLayout, pDeckColor, pName, pLeftPlayer, pContext);
	}

	public void setNameVisibility(int pVisibility)
	{
		oName.setVisibility(pVisibility);
	}

	public boolean isNameVisibile()
	{
		return oName.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setName(String pPlayerName)
	{
		if (pPlayerName != null) {
			oName.setText(pPlayerName);
		} 
	}
	public String getName()
	{
		return (String) oName.getText();
	}
	
	public void setEnableReady(boolean pEnable)
	{
		oEnableReady = pEnable;
	}

	/**
	 * Green marks ready and dark red marks not ready, both only while ready display is enabled.
	 */
	public void setReady(boolean pIsReady)
	{
		if (oEnableReady) {
			if (pIsReady) {
				oName.setTextColor(Color.GREEN);
			} 
			else {
				oName.setTextColor(Color.argb(0xff, 0xc8, 0x00, 0x00));
			}
		}
	}
	
	public void resetReady()
	{
		oName.setTextColor(Color.WHITE);
	}	
	
	public void addCards(CardList pCards)
	{
		// Null entries in the given list are skipped, so oCards gains no null from here.
		for (Card tCard : pCards) {
			if (tCard != null) {
				this.oCards.add(tCard);
			}
		}
	}
	
	public void removeCards(CardList pCards)
	{
		// Walks a copy so that removals go to oCards while a different list is being iterated.
		CardList tCards = new CardList();
		
		for (Card c : oCards) {
			tCards.add(c);
		}

        for (Card tCard : tCards) {
			for (Card tPCard : pCards) {
				// Matches by reference, not by equals, so only the very card objects held in the
				// hand are removed; a card in pCards with no identical object in the hand is
				// ignored.
				if (tCard == tPCard) {
					this.oCards.remove(tCard);
				}
			}
		}
	}

	/**
	 * Rebuilds the open hand: clears all views, sorts oCards in place for the game type, then adds
	 * one view per card in sorted order.
	 */
	public void showOuvertCards(GameType pType)
	{
		this.oCardLayout.removeAllViews();
		oCards.sort(pType);
		
		int count = 0;
		for (Card tValue : oCards) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) oRes.getDimension(R.dimen.playerlayout_card_w), 
					(int) oRes.getDimension(R.dimen.playerlayout_card_h));
			// Only the top margin grows, so the cards overlap downward; with a margin of 20 px the
			// third card (count 2) starts 40 px down.
			lp.setMargins(0, oCardMargin * count, 0, 0);
			this.oCardLayout.addView(getCard(tValue, lp));
			count++;
		}
	}

	public void removeOuvertCard(String pValue)
	{
		// Looks the view up by the card string and drops its map entry in the same step.
		this.oCardLayout.removeViewInLayout(oCardViews.remove(pValue));
	}

	public void removeDeckCard()
	{
		// The guard keeps an empty layout from getting an index of -1; otherwise the last added
		// card, drawn lowest, is taken off.
		if (this.oCardLayout.getChildCount() != 0) {
			this.oCardLayout.removeViewAt(this.oCardLayout.getChildCount() - 1);
		}
	}

	private ImageView getCard(Card pCard, RelativeLayout.LayoutParams pLP)
	{
		ImageView tCard = new ImageView(this.oContext);
		tCard.setImageResource(CardImage.getComCard(pCard.getPNGString(), oContext));
		tCard.setLayoutParams(pLP);
		tCard.requestLayout();
		// Registered under toString, which must match the string later passed to removeOuvertCard.
		oCardViews.put(pCard.toString(), tCard);
		return tCard;
	}

	public void addDeckCards()
	{
			this.oCardLayout.removeAllViews();

			// Always ten backs, whatever oCards holds, each pushed oCardMargin further down than
			// the one before.
			for (int i = 0; i < 10; i++) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) oRes.getDimension(R.dimen.playerlayout_card_w),
					(int) oRes.getDimension(R.dimen.playerlayout_card_h));

			lp.setMargins(0, oCardMargin * i, 0, 0);
			ImageView tCard = new ImageView(oContext);

			if (oLeftPlayer) {
				tCard.setImageResource(CardImage.getCom1DeckCard(oDeckColor));
			} else {
				tCard.setImageResource(CardImage.getCom2DeckCard(oDeckColor));
			}
			this.oCardLayout.addView(tCard, lp);
		}
	}
	
	
	@Override
	public void newGame()
	{
		// Hand and drawn cards are cleared before the parent's reset runs.
		oCards.clear();
		oCardLayout.removeAllViews();
		super.newGame();
	}


	@Override
	protected CardList getCardsToDiscard()
	{
		return null;
	}
	
	@Override
	public GameAnnouncement announceGame()
	{
		return null;
	}


	@Override
	public int bidMore(int pBid)
	{
		return 0;
	}

	@Override
	public void finalizeGame()
	{
		
	}
	@Override
	public boolean holdBid(int pBid)
	{
		return false;
	}

	@Override
	public boolean isAIPlayer()
	{
		return false;
	}

	@Override
	public boolean pickUpSkat()
	{
		return false;
	}

	@Override
	public Card playCard()
	{
		return null;
	}

	@Override
	public void preparateForNewGame()
	{
		
	}
	
	@Override
	public void startGame()
	{
		
	}

	

    /**
     * --- setClockActive ---
     * Set the player clock on active.
     * The count down clock will start his countdown
     */
    public  void    setClockActive()
    {
        // Stopping the old task first leaves only one task ticking; the old one ends after its
        // current sleep.
        if (countDownThread != null) {

            countDownThread.stopCountDown();
        }

        // An AsyncTask instance can run only once, so each activation needs a new task.
        countDownThread = new ClockTask();
        countDownThread.execute();
    }


    /**
     * --- setClockInactive ---
     * Set the player clock to inactive.
     * The count down clock will stop his countdown
     */
   public  void    setClockInactive()
    {
        if (countDownThread != null) {

            countDownThread.stopCountDown();
        }
    }


  /**
   * Stores the time without updating the display, unlike setPlayerTime.
   */
  public  void    setTime(double newPlayerTime)
    {
        this.playerTimeInSeconds = newPlayerTime;
    }


    /**
     * --- setPlayerTime ---
     * Set the new clock player time for this player.
     * The count down only works on the active player on the skat table.
     */
    public  void    setPlayerTime(double newPlayerTime)
    {
        // The shared field is set before the display, so the next tick counts down from this
        // value.
        this.playerTimeInSeconds = newPlayerTime;

        /** Display the remaining thinking time of the player **/
        super.setPlayerTime(getPlayerTimeString(this.playerTimeInSeconds));
    }


    /**
     * --- getPlayerTimeString ---
     * Produces the player timer from a given seconds.
     * The produced string will have the form [mm:ss]
     *
     * @param   playerTimeInSeconds
     *              The given time in seconds
     * @return  time
     *              The string with the player time with [mm:ss]
     */
    public  static    String    getPlayerTimeString(double playerTimeInSeconds)
    {
        // Example: 125.7 s gives floor(2.095) = 2 minutes and (int)(125.7 - 120) = 5 seconds, so
        // the result is 02:05; fractions of a second are cut off, not rounded.
        int minutes = (int) Math.floor(playerTimeInSeconds / 60);
        int seconds = (int) (playerTimeInSeconds - (minutes * 60));

        DecimalFormat       format = (DecimalFormat) NumberFormat.getInstance();
        // Pattern 00 pads each part to at least two digits; minutes above 99 print in full, and
        // the format follows the default locale.
        format.applyPattern("00");

        return  format.format(minutes) + ":" + format.format(seconds);
    }



    /**
     * --- ClockTask ---
     * Represents the asynchron task for the count down clock of the
     * current player.
     *
     */
    protected class   ClockTask extends AsyncTask<Context, Double, String>
    {
        /**
         * Set false by stopCountDown; checked before each sleep and again after it.
         */
        private     boolean     isActive = true;


        /**
         * --- ClockTask ---
         * Constructor
         */
        public  ClockTask()
        {
        }

        @Override
        protected String doInBackground(Context... param)
        {
            /** Count down until the clock is stopped **/

            while (this.isActive) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                /** Notify to change the player time **/
                if (this.isActive) {

                    /** Check if the end of time is reached **/
                    if (playerTimeInSeconds < 1) {

                        publishProgress((double) 0);
                    }
                    else{

                        publishProgress(playerTimeInSeconds - 1);
                    }
                }
            }

            return "COMPLETED";
        }


        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread once the loop ends after a stop, and hides the clock view.
            oClock.setVisibility(View.INVISIBLE);
        }


        @Override
        protected void onProgressUpdate(Double...progress)
        {
            // Feeds each tick back through setPlayerTime, which stores the value the next tick
            // reads and redraws the label.
            setPlayerTime(progress[0]);
        }


        void    stopCountDown()
        {
            this.isActive = false;
        }
    }
}

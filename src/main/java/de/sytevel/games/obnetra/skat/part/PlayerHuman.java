/*
 * Shows and drives the local human player's hand and dialog on a Skat table. It lays out card
 * images, raises the cards chosen for the skat (stock), tints error and rejected cards, and turns
 * touch gestures into stock toggles or card plays. One dialog with OK and NO buttons serves
 * bidding, the grand hand question, Ramsch skat handling and the ready question; the current
 * DialogStatus decides which table action a press sends through triggerAction on the hosting
 * activity. The hand, stock and error lists are shared state: several mutators call addCardsToView
 * to rebuild every card view from them, while addCard, removeCard, takeStock and defineAsErrorCard
 * leave the redraw to the caller. A background ClockTask counts the player's time down once per
 * second.
 */
package de.sytevel.games.obnetra.skat.part;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sytevel.games.obnetra.AbstractSkatTable;
import de.sytevel.games.obnetra.FastISSTableActivity;
import de.sytevel.games.obnetra.ISSTableActivity;
import de.sytevel.games.obnetra.R;
import de.sytevel.games.obnetra.helper.CardImage;
import de.sytevel.games.obnetra.helper.VisualFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.gui.action.ObneTraAction;
import org.obnetra.gui.action.ObneTraActionEvent;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Rank;

public class PlayerHuman extends AbstractHumanPlayer {
    private static final int LAYOUT = R.layout.layout_playerhuman;

    /**
     * Countdown currently running, or null before the first setClockActive; setClockActive stops
     * it before replacing it, so only the newest task keeps publishing.
     */
    private ClockTask countDownThread;

    /**
     * Meaning of the dialog's OK and NO buttons; the ask and bid methods set it, and
     * BiddingListener switches on it to choose the action to trigger.
     */
    private enum DialogStatus {
        BIDDING, GRANDHAND, RAMSCH, RAMSCH_TAKESKAT, ISSREADY
    }

    private SharedPreferences oPrefs;

    private TextView oDialogText;

    private Button oDialogOK;

    private Button oDialogNO;

    private float oCardPaddingOverlap;

    private float oCardWidth;

    private float oCardHeight;

    /**
     * Bid value from the latest onBidMore or onHoldBid, reused in the dialog text once the player
     * has answered.
     */
    private int oLastBidValue;

    /**
     * Image views of the drawn hand keyed by Card.toString(); it is cleared and refilled by every
     * addCardsToView, and the touch handler finds the view to animate through the same key.
     */
    private Map<String, ImageView> oCardImages = new HashMap<String, ImageView>();

    /**
     * When false, releasing a touch on a card moves it into or out of the stock; when true, it
     * plays the card, provided oCanPlayCard is also set.
     */
    private boolean oFireCardOnClick = false;

    /**
     * One-shot permission: canPlayCard sets it and the touch handler clears it when it plays a
     * card, so one call allows exactly one card to be played.
     */
    private boolean oCanPlayCard = false;

    /**
     * Keeps the deselect animation to a single run while the finger stays above the card strip; an
     * ACTION_UP there resets it.
     */
    private boolean oHasDeselectCard = false;

    /**
     * Card touched by the previous event, so that a move onto another card can deselect it first.
     */
    private int lastCardIndex = 0;

    /**
     * Starts true, so touches are ignored until enableCardListener runs; disableBidding calls that
     * method, which hands input back to the cards once a dialog closes.
     */
    private boolean disableCardListener = true;

    private DialogStatus oDialogStatus = DialogStatus.BIDDING;

    private GameType oCurrentSortType = GameType.CLUBS;

    /**
     * Chooses HOLD_BID instead of MAKE_BID when OK is pressed in the BIDDING state; onHoldBid sets
     * it and onBidMore clears it.
     */
    private Boolean oHoldBid = false;

    /**
     * Remaining seconds shown on the clock; ClockTask lowers it by one per tick through
     * setPlayerTime.
     */
    private double playerTimeInSeconds = 0;

    private CardList oCards = new CardList();

    /**
     * Cards marked for the skat; each is also in oCards and is drawn raised. putStock hands them
     * over only when exactly two are marked.
     */
    private CardList oStockCards = new CardList();

    /**
     * Cards drawn with a red tint until clearErrorCards runs.
     */
    private CardList oErrorCards = new CardList();

    public static PlayerHuman getInstance(final Context pContext) {
        return new PlayerHuman(pContext);
    }

    /**
     * The dialog buttons start disabled and hidden until one of the ask or bid methods shows them.
     * A single BiddingListener serves both buttons and tells them apart by view identity.
     */
    private PlayerHuman(final Context pContext) {
        super(LAYOUT, pContext);

        oPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);

        oDialogText = (TextView) oBiddingLayout.findViewById(R.id.TEXT);

        oDialogOK = (Button) oBiddingLayout.findViewById(R.id.OK);
        oDialogOK.setEnabled(false);
        oDialogOK.setVisibility(View.INVISIBLE);

        oDialogNO = (Button) oBiddingLayout.findViewById(R.id.NO);
        oDialogNO.setEnabled(false);
        oDialogNO.setVisibility(View.INVISIBLE);

        final BiddingListener tBL = new BiddingListener();
        oDialogOK.setOnClickListener(tBL);
        oDialogNO.setOnClickListener(tBL);

        oCardLayout.setOnTouchListener(new CardListener());

        oCardPaddingOverlap = oRes.getDimension(R.dimen.humanplayerlayout_card_paddingleft);
        oCardWidth = oRes.getDimension(R.dimen.humanplayerlayout_card_w);
        oCardHeight = oRes.getDimension(R.dimen.humanplayerlayout_card_h);
    }

    /**
     * Rebuilds every card view from oCards, oStockCards and oErrorCards, then enables or disables
     * the table's ready button and the dialog's NO button depending on whether any card was
     * rejected.
     */
    public void addCardsToView() {
        oCardLayout.removeAllViews();
        oCardImages.clear();

        if (oCards == null) {
            return;
        }
        boolean tEnableReadyButton = true;
        int tCardPaddingLeft;
        // Cards overlap by a fixed step of three quarters of a card width when the full hand fits.
        // Otherwise the step spreads the hand across the layout, capped at the same value: with
        // width 100, layout 800 and 12 cards, the step is (800-100)/11 = 63 pixels.
        if (((oCards.size() * (oCardWidth)) <= oAllCardsLayout.getWidth())) {
            tCardPaddingLeft = ((int) oCardWidth) * 3 / 4;
        } else {
            tCardPaddingLeft = (oAllCardsLayout.getWidth() - ((int) oCardWidth)) / (oCards.size() - 1);
            if (tCardPaddingLeft > ((oCardWidth) * 3 / 4.0f)) {
                tCardPaddingLeft = ((int) oCardWidth) * 3 / 4;
            }
        }

        for (int i = 0; i < oCards.size(); ++i) {
            final Card currentCard = oCards.get(i);
            final int tResourceID = CardImage.getCardResource(currentCard.getPNGString(), oContext);
            final ImageView tIV = new ImageView(oContext);
            tIV.setImageResource(tResourceID);

            if (oErrorCards.contains(currentCard)) {
                tIV.setColorFilter(VisualFactory.createRedColorFilter(156));
            }

            // Each card is placed only by its left margin, so card i starts at i times the step
            // and later cards are drawn over earlier ones.
            final int tMarginLeft = i * tCardPaddingLeft;
            float tMarginTop = oRes.getDimension(R.dimen.humanplayerlayout_card_padtop);
            float tMarginBottom = oRes.getDimension(R.dimen.humanplayerlayout_card_padbot);

            if (oStockCards.contains(oCards.get(i))) {
                tMarginTop = oRes.getDimension(R.dimen.humanplayerlayout_stockcard_padtop);
                tMarginBottom = oRes.getDimension(R.dimen.humanplayerlayout_stockcard_padbot);

                // A stock card is rejected when more than two cards are marked, or when a Jack is
                // marked while Ramsch is played and the preference allowing Jacks to be discarded
                // is off.
                if (oStockCards.size() > 2 || (((AbstractSkatTable) oContext).isPlayingRamsch() && currentCard.getRank() == Rank.JACK && oPrefs.getBoolean("option_skat_schieberamschdiscardjacks", false) == false)) {
                    // disableCard always returns false, so one rejected card keeps the ready
                    // button disabled for the whole pass.
                    tEnableReadyButton = disableCard(tIV);
                }
            }
            // The hand may keep at most ten cards outside the stock; with twelve cards and only
            // one marked, every card is tinted and the ready button stays off.
            if (oCards.size() - oStockCards.size() > 10) {
                tEnableReadyButton = disableCard(tIV);
            }
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) oCardWidth, (int) oCardHeight);
            lp.setMargins(tMarginLeft, (int) tMarginTop, 0, (int) tMarginBottom);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tIV.setLayoutParams(lp);
            tIV.requestLayout();
            oCardLayout.addView(tIV);
            oCardImages.put(currentCard.toString(), tIV);
        }
        ((AbstractSkatTable) oContext).enableUserControlReadyButton(tEnableReadyButton);
        oDialogNO.setEnabled(tEnableReadyButton);
    }

    public void hideUserLayout() {
        this.setClockInactive();
        oDealerImage.setVisibility(View.INVISIBLE);
        oPlayImage.setVisibility(View.INVISIBLE);
        oCardLayout.setVisibility(View.INVISIBLE);
        oClock.setVisibility(View.INVISIBLE);
        oResignButton.setVisibility(View.INVISIBLE);
        oLayout.findViewById(R.id.RESIGNTEXT).setVisibility(View.INVISIBLE);
        oShowCardsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Tints the card with a red filter and returns false, so callers can assign the result
     * straight to the ready flag.
     */
    private boolean disableCard(final ImageView pDisableImage) {
        pDisableImage.setColorFilter(VisualFactory.createRedColorFilter(50));
        return false;
    }

    public GameType getCurrentGameType() {
        return oCurrentSortType;
    }

    /**
     * Unmarks the card as stock only; it stays in the hand and is redrawn lowered.
     */
    public void removeCardToStock(final Card pCard) {
        oStockCards.remove(pCard);
        addCardsToView();
    }

    /**
     * Removes the card from the hand without redrawing; callers such as the touch handler call
     * addCardsToView themselves.
     */
    public void removeCard(final Card pCard) {
        oCards.remove(pCard);
    }

    public void addCardToStock(final Card pCard) {
        oStockCards.add(pCard);
        addCardsToView();
    }

    public void canPlayCard() {
        Log.d("PlayerHuman", "CANPLAYCARD true");
        oCanPlayCard = true;
    }

    public void fireCardOnClick(final boolean pFireCardOnClick) {
        Log.w("PlayerHuman", "fireCardOnClick set to " + pFireCardOnClick);
        oFireCardOnClick = pFireCardOnClick;
    }

    /**
     * With exactly two stock cards, removes them from the hand, redraws, and returns the stock
     * list itself rather than a copy; with any other count it returns null and changes nothing.
     */
    public CardList putStock() {
        if (oStockCards.size() == 2) {
            for (final Card tCard : oStockCards) {
                oCards.remove(tCard);
            }
            addCardsToView();
            return oStockCards;
        }
        return null;
    }

    /**
     * The picked-up skat cards join both the hand and the stock, so they appear raised on the next
     * redraw; no redraw happens here.
     */
    public void takeStock(final CardList pCardList) {
        oStockCards.addAll(pCardList);
        oCards.addAll(pCardList);
    }

    public void clearErrorCards() {
        oErrorCards.clear();
        addCardsToView();
    }

    public void defineAsErrorCard(final Card pCard) {
        oErrorCards.add(pCard);
    }

    public void enableCardListener() {
        disableCardListener = false;
    }

    public void disableCardListener() {
        disableCardListener = true;
    }

    public void addCard(final Card pCard) {
        oCards.add(pCard);
    }

    /**
     * Keeps the caller's list object as the hand, so later removals through this class also change
     * that list.
     */
    public void putCards(final CardList pCards) {
        oCards = pCards;
        addCardsToView();
    }

    /**
     * Remembers the sort type for getCurrentGameType, sorts the hand in place and redraws.
     */
    public void sort(final GameType pGameType) {
        oCurrentSortType = pGameType;
        oCards.sort(pGameType);
        addCardsToView();
    }

    /**
     * Steps through the sort order CLUBS, SPADES, HEARTS, DIAMONDS, NULL; NULL and any other type
     * lead back to CLUBS.
     */
    private GameType nextGameType(final GameType pCurrentType) {
        GameType type;
        switch (pCurrentType) {
            case CLUBS:
                type = GameType.SPADES;
                break;
            case SPADES:
                type = GameType.HEARTS;
                break;
            case HEARTS:
                type = GameType.DIAMONDS;
                break;
            case DIAMONDS:
                type = GameType.NULL;
                break;
            default:
                type = GameType.CLUBS;
                break;
        }
        return type;
    }

    /**
     * Closes the dialog; disableBidding also turns the card listener back on.
     */
    public void enableAskReady() {
        disableBidding();
        oDialogOK.setEnabled(false);
        oDialogNO.setEnabled(false);
        oDialogOK.setVisibility(View.INVISIBLE);
        oDialogNO.setVisibility(View.INVISIBLE);
    }

    /**
     * The clock is hidden while the player is asked to confirm readiness; OK sends the ready
     * signal, and NO leaves the table.
     */
    public void askReady() {
        Log.d("PlayerHuman", "ask ready?");
        enableBidding();

        oClock.setVisibility(View.INVISIBLE);
        oDialogStatus = DialogStatus.ISSREADY;
        oDialogText.setText(oRes.getString(R.string.human_ready));
        oDialogOK.setText(oRes.getString(R.string.human_yes));
        oDialogNO.setText(oRes.getString(R.string.human_no));

        oDialogOK.setEnabled(true);
        oDialogNO.setEnabled(true);
        oDialogOK.setVisibility(View.VISIBLE);
        oDialogNO.setVisibility(View.VISIBLE);
    }

    /**
     * OK triggers PLAY_GRAND_HAND, while NO triggers PLAY_SCHIEBERAMSCH.
     */
    public void askForGrandHand() {
        enableBidding();

        oDialogStatus = DialogStatus.GRANDHAND;
        oDialogText.setText(oRes.getString(R.string.human_grandhand));
        oDialogOK.setText(oRes.getString(R.string.human_yes));
        oDialogNO.setText(oRes.getString(R.string.human_no));

        oDialogOK.setEnabled(true);
        oDialogNO.setEnabled(true);
        oDialogOK.setVisibility(View.VISIBLE);
        oDialogNO.setVisibility(View.VISIBLE);

    }

    /**
     * OK picks up the skat and moves the dialog to RAMSCH_TAKESKAT; NO passes the game on with
     * SCHIEBEN without taking the skat.
     */
    public void askForTakeSkat() {
        enableBidding();

        oDialogStatus = DialogStatus.RAMSCH;
        oDialogText.setText(oRes.getString(R.string.human_playramsch));
        oDialogOK.setText(oRes.getString(R.string.human_takeskat));
        oDialogNO.setText(oRes.getString(R.string.human_shift));

        oDialogOK.setEnabled(true);
        oDialogNO.setEnabled(true);
        oDialogOK.setVisibility(View.VISIBLE);
        oDialogNO.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBidMore(final int pNextBidValue) {
        enableBidding();

        oHoldBid = false;
        oDialogStatus = DialogStatus.BIDDING;
        oLastBidValue = pNextBidValue;
        oDialogText.setText(String.format(oRes.getString(R.string.human_bidmore), pNextBidValue));
        oDialogOK.setText(oRes.getString(R.string.human_yes));
        oDialogNO.setText(oRes.getString(R.string.human_no));

        oDialogOK.setEnabled(true);
        oDialogNO.setEnabled(true);
        oDialogOK.setVisibility(View.VISIBLE);
        oDialogNO.setVisibility(View.VISIBLE);

    }

    @Override
    public void onHoldBid(final int pCurrentBidValue) {
        enableBidding();

        oHoldBid = true;
        oDialogStatus = DialogStatus.BIDDING;
        oLastBidValue = pCurrentBidValue;
        oDialogText.setText(String.format(oRes.getString(R.string.human_holdbid), pCurrentBidValue));
        oDialogOK.setText(oRes.getString(R.string.human_yes));
        oDialogNO.setText(oRes.getString(R.string.human_pass));

        oDialogOK.setEnabled(true);
        oDialogNO.setEnabled(true);
        oDialogOK.setVisibility(View.VISIBLE);
        oDialogNO.setVisibility(View.VISIBLE);
    }

    @Override
    public void newGame() {
        super.newGame();
        sort(GameType.CLUBS);
        oDialogStatus = DialogStatus.BIDDING;
        fireCardOnClick(false);
        disableCardListener();
        clearErrorCards();
        oCards.clear();
        oStockCards.clear();
        oCardImages.clear();
        oHoldBid = false;
    }

    @Override
    public void disableBidding() {
        enableCardListener();
        super.disableBidding();
    }

    @Override
    public void onPreparateForNewGame() {
    }

    /**
     * These callbacks return fixed values; the human player's choices reach the table through
     * triggerAction from the listeners below.
     */
    @Override
    public boolean onPlayGrandHand() {
        return false;
    }

    @Override
    public boolean onPickUpSkat() {
        return false;
    }

    @Override
    public Card onPlayCard() {
        return null;
    }

    @Override
    public GameAnnouncement onAnnounceGame() {
        return null;
    }

    @Override
    public CardList onGetCardsToDiscard() {
        return null;
    }

    /**
     * Stops any running countdown first, so two tasks never lower the time at once, then starts a
     * fresh ClockTask.
     */
    public void setClockActive() {
        if (countDownThread != null)
            countDownThread.stopCountDown();
        countDownThread = new ClockTask();
        countDownThread.execute();
    }

    public void setClockInactive() {
        if (countDownThread != null)
            countDownThread.stopCountDown();
    }

    /**
     * Stores the time without updating the display; setPlayerTime also formats it and passes it to
     * the parent.
     */
    public void setTime(final double newPlayerTime) {
        playerTimeInSeconds = newPlayerTime;
    }

    public void setPlayerTime(final double newPlayerTime) {
        playerTimeInSeconds = newPlayerTime;

        super.setPlayerTime(getPlayerTimeString(playerTimeInSeconds));
    }

    /**
     * Formats seconds as minutes and seconds with two digits each, dropping fractions: 125.7 gives
     * 2 minutes and (int)5.7 = 5 seconds, so "02:05".
     */
    public static String getPlayerTimeString(final double playerTimeInSeconds) {
        final int tMinutes = (int) Math.floor(playerTimeInSeconds / 60);
        final int tSeconds = (int) (playerTimeInSeconds - (tMinutes * 60));
        final DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.applyPattern("00");
        return df.format(tMinutes) + ":" + df.format(tSeconds);
    }

    /**
     * Turns a button press into the table action that fits the current DialogStatus, then hides
     * the buttons in most cases.
     */
    private class BiddingListener implements View.OnClickListener {

        @Override
        public void onClick(final View pView) {
            if (pView == oDialogOK) {
                switch (oDialogStatus) {
                    case BIDDING:
                        ObneTraActionEvent event = new ObneTraActionEvent(ObneTraAction.MAKE_BID);
                        if (oHoldBid) {
                            event = new ObneTraActionEvent(ObneTraAction.HOLD_BID);
                        }
                        Log.w("BIDDING Human", "Hold:" + String.valueOf(oHoldBid));
                        // The dialog text switches to a summary of the last bid before the action
                        // is sent, so it stays visible after the buttons are hidden.
                        oDialogText.setText(String.format(oRes.getString(R.string.human_lastbid), oLastBidValue));
                        ((AbstractSkatTable) oContext).triggerAction(event);

                        oDialogOK.setEnabled(false);
                        oDialogNO.setEnabled(false);
                        oDialogOK.setVisibility(View.INVISIBLE);
                        oDialogNO.setVisibility(View.INVISIBLE);
                        break;
                    case GRANDHAND:
                        disableBidding();
                        ((AbstractSkatTable) oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.PLAY_GRAND_HAND));

                        oDialogOK.setEnabled(false);
                        oDialogNO.setEnabled(false);
                        oDialogOK.setVisibility(View.INVISIBLE);
                        oDialogNO.setVisibility(View.INVISIBLE);
                        break;
                    // After taking the skat only NO stays visible, relabelled to discard the skat,
                    // and the card listener is enabled so two cards can be marked; the dialog
                    // stays open in RAMSCH_TAKESKAT.
                    case RAMSCH:
                        oDialogOK.setVisibility(View.INVISIBLE);
                        oDialogNO.setText(oRes.getString(R.string.human_discardskat));
                        oDialogStatus = DialogStatus.RAMSCH_TAKESKAT;
                        ((AbstractSkatTable) oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.PICK_UP_SKAT));
                        enableCardListener();

                        break;

                    case ISSREADY:
                        disableBidding();
                        ((ISSTableActivity) oContext).sendReadySignal();

                        oDialogOK.setEnabled(false);
                        oDialogNO.setEnabled(false);
                        oDialogOK.setVisibility(View.INVISIBLE);
                        oDialogNO.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            // Every NO branch ends by disabling and hiding both buttons, whatever the status was.
            if (pView == oDialogNO) {
                switch (oDialogStatus) {
                    case BIDDING:
                        oDialogText.setText(String.format(oRes.getString(R.string.human_passedon), oLastBidValue));
                        ((AbstractSkatTable) oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.PASS_BID));
                        break;
                    case GRANDHAND:
                        disableBidding();
                        ((AbstractSkatTable) oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.PLAY_SCHIEBERAMSCH));
                        break;
                    case RAMSCH:
                        disableBidding();
                        ((AbstractSkatTable) oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.SCHIEBEN));
                        break;
                    case RAMSCH_TAKESKAT:
                        // putStock removes the marked cards from the hand only when exactly two
                        // are marked; the SCHIEBEN event carries oStockCards either way.
                        putStock();
                        disableBidding();
                        ((AbstractSkatTable) oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.SCHIEBEN, oStockCards));
                        break;
                    case ISSREADY:
                        disableBidding();
                        // The fast ISS table is also exited after leaving; the other ISS table
                        // only leaves.
                        if (oContext instanceof FastISSTableActivity) {
                            ((AbstractSkatTable) oContext).leaveTable();
                            ((AbstractSkatTable) oContext).exit();
                        } else {
                            ((ISSTableActivity) oContext).leaveTable();
                        }
                        break;

                    default:
                        break;
                }

                oDialogOK.setEnabled(false);
                oDialogNO.setEnabled(false);
                oDialogOK.setVisibility(View.INVISIBLE);
                oDialogNO.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Maps touches on the card strip to card indices: a drag animates the card under the finger,
     * and a release toggles the stock or plays the card.
     */
    private class CardListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View pView, final MotionEvent event) {
            // Returning false on ACTION_DOWN above the card strip declines the gesture, so Android
            // sends this view no further events of it.
            if (event.getY() < pView.getMeasuredHeight() - oCardHeight) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return false;
                }
            }

            // While input is disabled or the hand is empty, touches are not consumed, and no
            // selection animation or stock change happens.
            if (disableCardListener || oCards.isEmpty()) {
                return false;
            }
            // Uses the same step as addCardsToView so the touched x position matches the drawn
            // card positions.
            int tCardPaddingLeft;
            if (((oCards.size() * (oCardWidth)) <= oAllCardsLayout.getWidth())) {
                tCardPaddingLeft = ((int) oCardWidth) * 3 / 4;
            } else {
                tCardPaddingLeft = (oAllCardsLayout.getWidth() - ((int) oCardWidth)) / (oCards.size() - 1);
                if (tCardPaddingLeft > ((oCardWidth) * 3 / 4.0f)) {
                    tCardPaddingLeft = ((int) oCardWidth) * 3 / 4;
                }
            }

            // The hand may have shrunk since the last touch, so the index is clamped before use.
            if (lastCardIndex >= oCards.size()) {
                lastCardIndex = oCards.size() - 1;
            } else if (lastCardIndex < 0) {
                lastCardIndex = 0;
            }

            final Animation deselectAnimation = VisualFactory.createDeselectCardAnimation(oContext);

            // Moving above the strip, or touching outside it, lowers the last touched card once;
            // the gesture is not consumed.
            if (event.getY() < pView.getMeasuredHeight() - oCardHeight
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (!oHasDeselectCard) {
                    oCardImages.get(oCards.get(lastCardIndex).toString()).startAnimation(deselectAnimation);
                    oHasDeselectCard = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    oHasDeselectCard = false;
                }
                return false;
            }
            // The card index is the x position divided by the step: with a step of 75, x = 160
            // gives card 2. Touches on the uncovered part of the last card are clamped to the last
            // index.
            int cardIndex = (int) event.getX() / tCardPaddingLeft;
            if (cardIndex >= oCards.size()) {
                cardIndex = oCards.size() - 1;
            } else if (cardIndex < 0) {
                cardIndex = 0;
            }

            final Animation selectAnimation = VisualFactory.createSelectCardAnimation(oContext);

            // A move to a new card swaps the select animation, and a press may start it; only a
            // release changes any state.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (cardIndex != lastCardIndex) {
                        oCardImages.get(oCards.get(lastCardIndex).toString()).startAnimation(deselectAnimation);
                        oCardImages.get(oCards.get(cardIndex).toString()).startAnimation(selectAnimation);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (event.getDownTime() > 600) {
                        oCardImages.get(oCards.get(cardIndex).toString()).startAnimation(selectAnimation);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The release clears the lift animation before the hand is changed.
                    final ImageView tIV = oCardImages.get(oCards.get(cardIndex).toString());
                    tIV.clearAnimation();

                    Log.w("PlayerHuman: Action UP", "FireCard:" + oFireCardOnClick + " CanPlayCard:" + oCanPlayCard);

                    // Releasing on a stock card always unmarks it, even in play mode.
                    if (oStockCards.contains(oCards.get(cardIndex))) {
                        removeCardToStock(oCards.get(cardIndex));

                    } else {
                        if (!oFireCardOnClick) {
                            addCardToStock(oCards.get(cardIndex));
                        } else {
                            // A card is played only when play mode is on and a permission is
                            // pending; otherwise the release does nothing.
                            if (oCanPlayCard) {
                                oCanPlayCard = false;
                                ((AbstractSkatTable) oContext).triggerAction(new ObneTraActionEvent(ObneTraAction.PLAY_CARD,
                                        oCards.get(cardIndex)));

                                // The action is sent with the card before it is removed, because
                                // the card is looked up by cardIndex in the hand.
                                removeCard(oCards.get(cardIndex));
                                addCardsToView();
                            }
                        }
                    }

                    break;
            }
            // Remembered for the next event so a later move can deselect this card.
            lastCardIndex = cardIndex;
            return true;
        }
    }

    /**
     * Runs the countdown off the UI thread and hands each new value to onProgressUpdate, which
     * updates the field and the display on the UI thread.
     */
    protected class ClockTask extends AsyncTask<Context, Double, String> {
        private boolean isActive = true;

        public ClockTask() {
        }

        @Override
        protected String doInBackground(final Context... param) {
            // Checks the flag every second; after stopCountDown the loop ends within one sleep,
            // and the flag is tested again after waking so no tick is published once stopped.
            while (isActive) {
                try {
                    Thread.sleep(1000);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                if (isActive) {
                    // Publishes one second less than the current value, never going below zero; a
                    // value of 0.4 becomes 0.0.
                    if (playerTimeInSeconds < 1) {
                        publishProgress(0.0);
                    } else {
                        publishProgress(playerTimeInSeconds - 1);
                    }
                }
            }

            return "COMPLETED";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Hides the clock once the loop has ended after stopCountDown.
            oClock.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(final Double... progress) {
            setPlayerTime(progress[0]);
        }

        /**
         * Asks the loop to end at its next check; the task is not interrupted.
         */
        void stopCountDown() {
            isActive = false;
        }
    }

}

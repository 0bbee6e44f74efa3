/*
 * Shows the cards played to the current trick as image views inside one fixed-size RelativeLayout.
 * The context must be an AbstractSkatTable, which tells playedCard where each player sits. The
 * human's card is anchored bottom-center and the two other seats top-left and top-right, with a
 * throw animation when the type is DYNAMIC. Each image is kept in a map keyed by the card's string
 * form, so markWinnerCard can find one and clear can remove them all.
 */
package de.sytevel.games.obnetra.skat.part;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.sytevel.games.obnetra.AbstractSkatTable;
import de.sytevel.games.obnetra.R;
import de.sytevel.games.obnetra.helper.CardImage;
import de.sytevel.games.obnetra.helper.VisualFactory;

import java.util.HashMap;
import java.util.Map;

import org.obnetra.util.Card;
import org.obnetra.util.Player;

/**
 * Die abgeworfenen Karten auf dem Spieltisch
 */
public class DeskCards
{
    /**
     * dynamisch
     */
    public static final int DYNAMIC = 0;
    /**
     * statisch
     */
    public static final int STATIC = 1;

    /**
     * Starts as STATIC, but the constructor always overwrites it with the type passed to
     * getInstance.
     */
    private int oType = STATIC;

    // Contextvariables
    private Context oContext;
    private Resources oRes;
    
    /**
     * getDimension returns pixels as a float, and the int casts in the constructor truncate them;
     * the card size comes from the human player's layout dimensions.
     */
    private int oCardWidth;
    private int oCardHeight;
    private int oCardPaddingTop;
    private int oCardPaddingRight;
    private int oCardPaddingBottom;
    private int oCardPaddingLeft;
    
    private static final int LAYOUT = R.layout.layout_deskcards;
    private RelativeLayout oLayout;

    
    /**
     * Keyed by Card.toString(), so putting a card with the same string replaces the earlier map
     * entry.
     */
    private Map<String, ImageView> oCurrentImages;
    
    /**
     * One Animation instance is shared by every winner mark, so markWinnerCard resets it before
     * each start.
     */
    private Animation oWinnerCardAnimation;

    /**
     * Basekonstruktor<br />
     * <br />
     * 
     * @param pContext
     * @param pType
     */
    private DeskCards(final Context pContext, int pType)
    {
        oContext = pContext;
        oType = pType;
        oRes = pContext.getResources();
        
        oCardWidth = (int) oRes.getDimension(R.dimen.humanplayerlayout_card_w);
        oCardHeight = (int) oRes.getDimension(R.dimen.humanplayerlayout_card_h);
        
        oCardPaddingTop = (int) oRes.getDimension(R.dimen.deskcardlayout_cardpadding_top);
        oCardPaddingRight = (int) oRes.getDimension(R.dimen.deskcardlayout_cardpadding_right);
        oCardPaddingBottom = (int) oRes.getDimension(R.dimen.deskcardlayout_cardpadding_bottom);
        oCardPaddingLeft = (int) oRes.getDimension(R.dimen.deskcardlayout_cardpadding_left);
        
        oCurrentImages = new HashMap<String, ImageView>();
        
        oWinnerCardAnimation = VisualFactory.createWinnerCardAnimation(oContext);

        LayoutInflater tInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        oLayout = new RelativeLayout(oContext);
        // removeAllViews further down discards the children inflated here, so the container starts
        // empty and only keeps its fixed size and its place for cards added by playedCard.
        tInflater.inflate(LAYOUT, oLayout);
        RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams((int) oRes
                .getDimension(R.dimen.deskcardlayout_width), (int) oRes
                .getDimension(R.dimen.deskcardlayout_height));
        oLayout.setLayoutParams(tLp);
        oLayout.requestLayout();
        oLayout.removeAllViews();
    }

    /**
     * Factory<br />
     * <br />
     * 
     * @return
     */
    public static DeskCards getInstance(final Context pContext, int pType)
    {
        // Each call builds a new instance with its own layout; nothing is cached.
        return new DeskCards(pContext, pType);
    }
    
    /**
     * View auslesen<br />
     * <br />
     * 
     * @return
     */
    public View getView()
    {
        return oLayout;
    }
    
    
    /**
     * View sichtbar schalten<br />
     * <br />
     */
    public void setVisible()
    {
        oLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * View unsichtbar schalten<br />
     * <br />
     */
    public void setInvisible()
    {
        oLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Wechsel des Animationstypen<br />
     * <br />
     * 
     * @param pType
     */
    public void switchType(final int pType) {
        // Only affects cards played afterwards; animations already running continue.
        oType = pType;
    }
    
    /**
     * ImageView anlegen<br />
     * <br />
     * 
     * @param pCard
     * 
     * @return
     */
    private ImageView createImage(final Card pCard) {
        ImageView tImageView;
        tImageView = new ImageView(oContext);
        tImageView.setAdjustViewBounds(true);
        // The drawable id is looked up by the card's PNG name through CardImage.
        tImageView.setImageResource(CardImage.getCardResource(pCard.getPNGString(), oContext));
        return tImageView;
    }
    
    /**
     * Eine Karte hinzufügen<br />
     * <br />
     * 
     * @param position
     * @param pCard
     */
    public void playedCard(Player position, Card pCard) {
        // The cell is the card size plus padding on both sides; for example a width of 60 with
        // left and right padding of 4 gives a cell 68 wide.
        RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(oCardWidth + oCardPaddingLeft + oCardPaddingRight, oCardHeight + oCardPaddingTop + oCardPaddingBottom);
        ImageView tImage = createImage(pCard);
        tImage.setPadding(oCardPaddingLeft, oCardPaddingTop, oCardPaddingRight, oCardPaddingBottom);
        
        // Seats are compared by reference. A position matching none of the three seats gets no
        // rules, so RelativeLayout places it at the top-left by default.
        if (position == ((AbstractSkatTable)oContext).getPlayerPosition()) {
            tLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else {
	        if (position == ((AbstractSkatTable)oContext).getCom1Position()) {
	            tLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            tLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        }
	        else if (position == ((AbstractSkatTable)oContext).getCom2Position()) {
	            tLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            tLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        }
        }
        // Only DYNAMIC mode animates the card flying in from the player's side; STATIC cards
        // appear at once.
        if (oType == DYNAMIC) {
            tImage.startAnimation(VisualFactory.createThrowAnimation(position, oContext));
        }
        tImage.setLayoutParams(tLp);
        tImage.requestLayout();
        
        oCurrentImages.put(pCard.toString(), tImage);
        oLayout.addView(tImage);
    }

    /**
     * Deskcards leeren<br />
     * <br />
     */
    public void clear() {
        // Removes only views tracked in the map; a view whose map entry was replaced by a
        // duplicate key stays in the layout.
        for (ImageView tImage : oCurrentImages.values()) {
            oLayout.removeView(tImage);
        }
        oCurrentImages.clear();
        // Clears an animation on the container itself, not on the removed card views.
        oLayout.clearAnimation();
    }
    
    public void markWinnerCard(final Card pCard) {
        // The card must have been played since the last clear, otherwise get returns null and this
        // throws NullPointerException; bringToFront draws it above overlapping cards.
        oCurrentImages.get(pCard.toString()).bringToFront();
        oWinnerCardAnimation.reset();
        oCurrentImages.get(pCard.toString()).startAnimation(oWinnerCardAnimation);
    }
    
}

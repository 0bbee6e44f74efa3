/*
 * Builds the end-of-game dialog: one summary text and one row per trick showing the three players'
 * cards. The constructor inflates a generic dialog frame, puts the game-end content into its
 * CONTENT area and resolves the two opponents' display names from preferences. setGameSummary
 * rebuilds both the text and the trick rows, and its text reads the announcement flags, so
 * setGameAnnouncement must come first for every game type except Ramsch and passed-in. Clicking
 * the button drops the summary, marks the dialog closed and tells the AbstractSkatTable context to
 * show the table and continue the series.
 */
package de.sytevel.games.obnetra.skat.part;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sytevel.games.obnetra.AbstractSkatTable;
import de.sytevel.games.obnetra.R;
import de.sytevel.games.obnetra.helper.CardImage;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.Trick;
import org.obnetra.util.GameType;

public class GameEnd
implements View.OnClickListener
{

    /**
     * Only callers of setOpened set this to true; onClick resets it to false.
     */
    private boolean oIsOpen = false;
    
    private GameSummary oGameSummary;
    private GameAnnouncement oGameAnnouncement;

    // Context
    private Context oContext;
    private Resources oRes;
    private LayoutInflater oInflater;
    /**
     * Display names for the left and right neighbor; the setters below can replace them later.
     */
    private String oPlayer1;
    private String oPlayer2;
    private String oPlayerHuman;
    
    // Layouts
    private RelativeLayout oLayout;
    private RelativeLayout oLayoutContent;
    
    private TextView oSummary;
    private LinearLayout oTricks;
    
    private Button oButton;
    
    private static final int LAYOUT = R.layout.layout_dialog_gameend;
    private static final int LAYOUTTRICK = R.layout.layout_dialog_gameend_trick;
    
    /**
     * Standardkonstruktor<br />
     * <br />
     * 
     * @param pPrefs Übergebene Einstellungen
     * @param pContext Übergebener Context
     */
    public GameEnd(final SharedPreferences pPrefs, final Context pContext)
    {
        oContext = pContext;
        oRes = pContext.getResources();
        oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The preference holds the name of a string resource, which getIdentifier turns into an
        // id. A name matching no string resource yields 0, and getString then throws
        // Resources.NotFoundException.
        oPlayer1 = oContext.getString(oRes.getIdentifier(pPrefs.getString("option_player1", "com1random"), "string", oContext.getPackageName()));
        oPlayer2 = oContext.getString(oRes.getIdentifier(pPrefs.getString("option_player2", "com2random"), "string", oContext.getPackageName()));
        // Unlike the two opponents, the human's name is stored as plain text and used as it is.
        oPlayerHuman =  pPrefs.getString("option_humanname", "Player");
        
        setLayoutContent();
    }

    /**
     * Contentlayout setzen<br />
     * <br />
     */
    private void setLayoutContent()
    {
        oLayout = new RelativeLayout(oContext);
        oInflater.inflate(R.layout.layout_dialog, oLayout);
        // The dialog fills the width and has a fixed height.
        RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) oRes.getDimension(R.dimen.gameend_layout_h));
        oLayout.setLayoutParams(tLp);
        oLayout.requestLayout();
        
        // The game-end layout is inflated into this CONTENT container, not into the root.
        oLayoutContent = (RelativeLayout) oLayout.findViewById(R.id.CONTENT);
        
        oInflater.inflate(R.layout.layout_dialog_gameend, oLayoutContent);
        
        // These lookups search from the root, so they reach views inside the inflated content as
        // well.
        oSummary = (TextView) oLayout.findViewById(R.id.GAMESUMMARY);
        oTricks = (LinearLayout) oLayout.findViewById(R.id.TRICKS);
        // Keeps the trick list one row high even when it holds no rows.
        oTricks.setMinimumHeight((int) oRes.getDimension(R.dimen.gameend_tricklayout_h));
        oButton = (Button) oLayout.findViewById(R.id.BUTTON);
        // Clicks go to onClick, which hands control back to the table.
        oButton.setOnClickListener(this);
    }
    
    /**
     * Sets the name of the first neighbor<br />
     * <br />
     * 
     * @param pName
     */
    public void setPlayerName1(final String pName) {
        // Takes effect the next time setGameSummary builds the summary text.
        oPlayer1 = pName;
    }
    
    /**
     * Sets the name of the second neighbor<br />
     * <br />
     * 
     * @param pName
     */
    public void setPlayerName2(final String pName) {
        oPlayer2 = pName;
    }
    
    /**
     * Dialog geöffnet setzen<br />
     * <br />
     * 
     * @param pOpened
     */
    public void setOpened(final boolean pOpened)
    {
    	oIsOpen = pOpened;
    }
    
    /**
     * Dialog geöffnet?<br />
     * <br />
     * 
     * @return
     */
    public boolean isOpened()
    {
    	return oIsOpen;
    }
    
    /**
     * GameAnnouncement setzen<br />
     * <br />
     * 
     * @param pGameAnnouncement
     */
    public void setGameAnnouncement(final GameAnnouncement pGameAnnouncement)
    {
        oGameAnnouncement = pGameAnnouncement;
    }
    
    /**
     * GameSummary setzen und daraus neue Daten generieren<br />
     * <br />
     * 
     * @param pGameSummary
     */
    public void setGameSummary(final GameSummary pGameSummary) {
        oGameSummary = pGameSummary;
        // The text is rebuilt first, then removeAllViews drops the previous game's rows so they
        // don't pile up. Trick rows are numbered from 1, so index 0 is shown as trick 1.
        setGameSummaryText();
        oTricks.removeAllViews();
        for (int i = 0; i < oGameSummary.getTricks().size(); i++) {
            oTricks.addView(createTrickView(oGameSummary.getTricks().get(i), i+1), i);
        }
    }
    
    public View getGameEndView() {
        return oLayout;
    }

    /**
     * Click<br />
     * <br />
     * 
     * @param pView Geklickte View
     */
    @Override
    public void onClick(View pView)
    {
        // Summary auf null setzen
        oGameSummary = null;
        
        // Dialog als geschlossen markieren
        setOpened(false);
        
        // Dialog schließen und Spiel fortfahren
	    ((AbstractSkatTable)oContext).showTable();
        ((AbstractSkatTable)oContext).continueSkatSeries();
    }
    
    /**
     * TrickView erzeugen<br />
     * <br />
     * 
     * @param pTrick
     * @param pTrickNr
     * 
     * @return
     */
    private View createTrickView(final Trick pTrick, final int pTrickNr) {
        // Each trick row is its own RelativeLayout with the fixed trick width and height.
        RelativeLayout tTrickLayout = new RelativeLayout(oContext);
        oInflater.inflate(R.layout.layout_dialog_gameend_trick, tTrickLayout, true);
        RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams((int) oRes.getDimension(R.dimen.gameend_tricklayout_w), (int) oRes.getDimension(R.dimen.gameend_tricklayout_h));
        tTrickLayout.setLayoutParams(tLp);
        tTrickLayout.requestLayout();
        
        TextView tTrickNr = (TextView) tTrickLayout.findViewById(R.id.TRICKNR);
        ImageView tCOM1Card = (ImageView) tTrickLayout.findViewById(R.id.COM1Card);
        ImageView tCOM2Card = (ImageView) tTrickLayout.findViewById(R.id.COM2Card);
        ImageView tHumanCard = (ImageView) tTrickLayout.findViewById(R.id.HUMANCard);
        
        // Any exception while filling the number or resolving a card is swallowed: that view and
        // the ones after it keep their inflated defaults, and the row is still returned.
        try {
            tTrickNr.setText(String.format(oContext.getString(R.string.gameend_trick), pTrickNr));
            // getTrickPosition maps a seat to its card index in the trick; the left neighbor's
            // card goes to the COM1 slot, the right neighbor's to COM2 and the human's to the
            // HUMAN slot.
            tCOM1Card.setImageResource(CardImage.getCardResource(pTrick.getCard(((AbstractSkatTable)oContext).getTrickPosition(pTrick, ((AbstractSkatTable)oContext).getPlayerPosition().getLeftNeighbor())).getPNGString(), oContext));
            tCOM2Card.setImageResource(CardImage.getCardResource(pTrick.getCard(((AbstractSkatTable)oContext).getTrickPosition(pTrick, ((AbstractSkatTable)oContext).getPlayerPosition().getRightNeighbor())).getPNGString(), oContext));
            tHumanCard.setImageResource(CardImage.getCardResource(pTrick.getCard(((AbstractSkatTable)oContext).getTrickPosition(pTrick, ((AbstractSkatTable)oContext).getPlayerPosition())).getPNGString(), oContext));
        }
        catch (Exception e) {
            // Nothing to do here...
        }
        
        return tTrickLayout;
    }
    
    /**
     * Setzt den Text für die GameSummary<br />
     * <br />
     */
    private void setGameSummaryText() {
        // With no summary set, the existing text is left unchanged.
        if (oGameSummary != null) {
            StringBuilder tBuilder = new StringBuilder();
            
            // Ramsch lists each player's points as "name : points", human first, then left and
            // right neighbor, and puts the block_lostnull label and the game value on a second
            // line.
            if (oGameSummary.getGameType() == GameType.RAMSCH) {
                tBuilder.append(String.format("%s : %s", oPlayerHuman, oGameSummary.getPlayerPoints(((AbstractSkatTable)oContext).getPlayerPosition())));
                tBuilder.append(String.format(", %s : %s", oPlayer1, oGameSummary.getPlayerPoints(((AbstractSkatTable)oContext).getPlayerPosition().getLeftNeighbor())));
                tBuilder.append(String.format(", %s : %s", oPlayer2, oGameSummary.getPlayerPoints(((AbstractSkatTable)oContext).getPlayerPosition().getRightNeighbor())));
                tBuilder.append("\n");
                tBuilder.append(String.format(oContext.getString(R.string.block_lostnull)));
                tBuilder.append(": ");
                tBuilder.append(oGameSummary.getGameValue());
            }
            else if (oGameSummary.getGameType() == GameType.NULL) {
                // The game type's toString() is used as a string resource name to get its label.
                tBuilder.append(oRes.getString(oContext.getResources().getIdentifier(oGameSummary.getGameType().toString(), "string", oContext.getPackageName())));
                // Needs an announcement set before; with none, this throws NullPointerException.
                if (oGameAnnouncement.isHand()) {
                    tBuilder.append(" ");
                    tBuilder.append(oContext.getString(R.string.block_hand));
                }
                if (oGameAnnouncement.isOuvert()) {
                    tBuilder.append(" ");
                    tBuilder.append(oContext.getString(R.string.block_ouvert));
                }
                if (oGameSummary.isGameWon()) {
                    tBuilder.append(" ");
                    tBuilder.append(oContext.getString(R.string.block_winnull));
                }
                else {
                    tBuilder.append(" ");
                    tBuilder.append(oContext.getString(R.string.block_lostnull));
                }
            }
            else if (oGameSummary.getGameType() == GameType.PASSED_IN) {
                // A passed-in game shows only its label, with no points or flags.
                tBuilder.append(oContext.getString(R.string.block_passedin));
            }
            else {
            	if (oGameSummary.isGamePlayedWithJacks()) {
            		// getGameMultiplier()-1 fills the with/without phrase, and the full multiplier
            		// is appended after it; a multiplier of 4 puts 3 into the phrase and " 4"
            		// after it.
            		tBuilder.append(String.format(oContext.getString(R.string.block_with), (oGameSummary.getGameMultiplier()-1)));
            	}
            	else {
            		tBuilder.append(String.format(oContext.getString(R.string.block_without), (oGameSummary.getGameMultiplier()-1)));
            	}
            	tBuilder.append(" ");
            	tBuilder.append(oGameSummary.getGameMultiplier());
            	
            	if (oGameAnnouncement.isHand()) {
                    tBuilder.append(" ");
                    tBuilder.append(oContext.getString(R.string.block_hand));
                }
            	// The flags are nested: schwarz appears only when schneider is set, and ouvert
            	// only when schneider and schwarz are both set.
            	if (oGameAnnouncement.isSchneider()) {
            	    tBuilder.append(" ");
            	    tBuilder.append(oContext.getString(R.string.block_schneider));
            	    if (oGameAnnouncement.isSchwarz()) {
            	        tBuilder.append(" ");
            	        tBuilder.append(oContext.getString(R.string.block_schwarz));
            	        if (oGameAnnouncement.isOuvert()) {
                	        tBuilder.append(" ");
                	        tBuilder.append(oContext.getString(R.string.block_ouvert));
                	    }
            	    }
            	}
            	// The announced suffix is added when any of the three flags is set, whatever the
            	// nesting above printed.
            	if (oGameAnnouncement.isOuvert() || oGameAnnouncement.isSchneider() || oGameAnnouncement.isSchwarz()) {
            	    tBuilder.append(" ");
            	    tBuilder.append(oContext.getString(R.string.block_announced));
            	}
                tBuilder.append(" ");
                tBuilder.append(oRes.getString(oContext.getResources().getIdentifier(oGameSummary.getGameType().toString(), "string", oContext.getPackageName())));
                
                if (oGameSummary.isGameWon()) {
                    // The win or lose format string gets the declarer's final points and is
                    // appended with no space before it.
                    tBuilder.append(String.format(oContext.getString(R.string.block_win), oGameSummary.getFinalDeclarerPoints()));
                }
                else {
                    tBuilder.append(String.format(oContext.getString(R.string.block_lost), oGameSummary.getFinalDeclarerPoints()));
                }
            }
            oSummary.setText(tBuilder.toString());
        }
    }
}

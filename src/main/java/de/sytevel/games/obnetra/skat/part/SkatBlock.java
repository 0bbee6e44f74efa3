/*
 * Builds and runs the score sheet shown over the table: a dialog frame with the block content
 * inflated into it, one row per finished game and a total per seat. addGameSummary appends a row
 * and adds the game value to the declarer's running total; the totals reach the screen only when
 * startOpenAnimation runs. Opening hides the table as the animation starts, and closing shows it
 * again when the animation ends, with oIsOpen keeping each from running twice. The context must be
 * the table activity, since it is cast to Activity and AbstractSkatTable for view lookups and
 * callbacks.
 */
package de.sytevel.games.obnetra.skat.part;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sytevel.games.obnetra.AbstractSkatTable;
import de.sytevel.games.obnetra.ISSTableActivity;
import de.sytevel.games.obnetra.R;
import de.sytevel.games.obnetra.SkatTableActivity;
import de.sytevel.games.obnetra.helper.VisualFactory;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;

public class SkatBlock implements View.OnClickListener
{
	private static final int		LAYOUT	= R.layout.layout_dialog_block;
	
	private RelativeLayout			oLayout;
	private RelativeLayout			oLayoutContent;
	private ImageView				oSkatBlockImg;
	
	private LinearLayout			oGameLayout;
	private TextView				oSummary;
	private TextView				oPlayer1Name;
	private TextView				oPlayer2Name;
	private TextView				oHumanName;
	private TextView				oPlayer1Points;
	private TextView				oPlayer2Points;
	private TextView				oHumanPoints;

	private Button					oButtonExit;
	
	private LayoutInflater			oInflater;
	private Context					oContext;
	private Resources				oRes;
	private GameAnnouncement		oGameAnnouncement;

	/**
	 * Guards the open and close animations so that each runs only from the opposite state.
	 */
	private boolean					oIsOpen = false;

	/**
	 * Number of rows added so far; the shown game number is this value after its increment.
	 */
	private int 					oGameCount;
	/**
	 * Running totals per seat, summed from each game's value for its declarer.
	 */
	private int 					oPlayer1 = 0;
	private int 					oPlayer2 = 0;
	private int 					oPlayerHuman = 0;

	private String 					oPrefPlayer1Name;
	private String 					oPrefPlayer2Name;
	private String 					oPrefHumanName;

	
	public SkatBlock(SharedPreferences pPrefs, Context pContext)
	{
		oContext = pContext;
		oRes = pContext.getResources();
		oGameCount = 0;
		
		oInflater = (LayoutInflater) oContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);


        // The preference holds the name of a string resource, resolved against this package, so
        // the stored value must name an existing string resource; com1random is the default.
        oPrefPlayer1Name = pContext.getString(
				oRes.getIdentifier(
                        pPrefs.getString("option_player1", "com1random"),
                        "string",
                        oContext.getPackageName()));

        oPrefPlayer2Name = pContext.getString(
				oRes.getIdentifier(
						pPrefs.getString("option_player2", "com2random"),
						"string",
						oContext.getPackageName()));

		// The human name is used as stored, not looked up as a resource.
		oPrefHumanName = pPrefs.getString("option_humanname", "Player");
		
		// Views are built last, after the names they display are known.
		setLayoutContent();
	}

	/**
	 * Replaces the preference name and shows it at once; the label exists from construction on.
	 */
	public void setPlayerName1(String pName)
	{
		oPrefPlayer1Name = pName;
		oPlayer1Name.setText(oPrefPlayer1Name);
	}

	public void setPlayerName2(String pName)
	{
		oPrefPlayer2Name = pName;
		oPlayer2Name.setText(oPrefPlayer2Name);
	}

	private void setLayoutContent()
	{
		oLayout = new RelativeLayout(oContext);
		// The dialog frame is inflated first; the block content then goes into its CONTENT
		// container.
		oInflater.inflate(R.layout.layout_dialog, oLayout);
		
		oLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)oRes.getDimension(R.dimen.skatblocklayout_layoutwidth),
				(int)oRes.getDimension(R.dimen.skatblocklayout_layoutheight)));

		oLayoutContent = (RelativeLayout) oLayout.findViewById(R.id.CONTENT);
		oInflater.inflate(LAYOUT, oLayoutContent);
		
		oSummary = (TextView) oLayoutContent.findViewById(R.id.GAMESUMMARY);
		oPlayer1Name = (TextView) oLayoutContent.findViewById(R.id.COM1Name);
		oPlayer2Name = (TextView) oLayoutContent.findViewById(R.id.COM2Name);
		oHumanName = (TextView) oLayoutContent.findViewById(R.id.HumanName);
		oPlayer1Points = (TextView) oLayoutContent.findViewById(R.id.COM1Points);
		oPlayer2Points = (TextView) oLayoutContent.findViewById(R.id.COM2Points);
        oHumanPoints = (TextView) oLayoutContent.findViewById(R.id.HumanPoints);

		// Looked up in the activity's own view tree rather than in the inflated dialog, so the
		// context must be an Activity.
		oSkatBlockImg = (ImageView)((Activity)oContext).findViewById(R.id.SKATBLOCKIMG);
		oGameLayout = (LinearLayout) oLayoutContent.findViewById(R.id.GAMES);

		oButtonExit = (Button) oLayoutContent.findViewById(R.id.BUTTONEXIT);
		// By default the button only closes the sheet; startOpenAnimationAndExit sets a different
		// listener.
		oButtonExit.setOnClickListener(this);
		
		oPlayer1Name.setText(oPrefPlayer1Name);
		oPlayer2Name.setText(oPrefPlayer2Name);
		oHumanName.setText(oPrefHumanName);
	}

	public View getView()
	{
		return oLayout;
	}
	
	public boolean isOpened()
	{
		return oIsOpen;
	}
	
	/**
	 * Opens the sheet for the end of the series and relabels the button by table type; the new
	 * listener replaces this object as the button's click handler from then on.
	 */
	public void startOpenAnimationAndExit()
	{
		startOpenAnimation();
		AbstractSkatTable tableAct = (AbstractSkatTable)oContext;
        if (tableAct instanceof SkatTableActivity) {
			oButtonExit.setText(R.string.block_end);
		}
		else if (tableAct instanceof ISSTableActivity) {
			oButtonExit.setText(R.string.gameend_next);
		}
		oButtonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				AbstractSkatTable tableAct = (AbstractSkatTable)oContext;
                // The single-player table exits here. Other tables close the sheet, as its button
                // does during the series.
                if (tableAct instanceof SkatTableActivity) {
					((AbstractSkatTable)oContext).exit();
				} else {
					startCloseAnimation();
				}
			}
		});
	}

	public void startOpenAnimation()
	{
		// Totals are written only here, so rows added while the sheet is open change the shown
		// sums only after it is closed and opened again.
		if (!this.oIsOpen) {

	        this.oPlayer1Points.setText("" + this.oPlayer1);
	        this.oPlayer2Points.setText("" + this.oPlayer2);
	        this.oHumanPoints.setText("" + this.oPlayerHuman);

			this.oIsOpen = true;
			Animation anim = VisualFactory.createOpenSkatBlockAnimation(oContext);
			// Fill before and after keep the animation's first and last states applied outside its
			// run, so the sheet stays in its opened position.
			anim.setFillBefore(true);
			anim.setFillAfter(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation)
				{
					((AbstractSkatTable)oContext).hideTable();
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) { }
			});
			
			oLayout.startAnimation(anim);
		}
	}

	public void startCloseAnimation()
	{
		if (this.oIsOpen) {

			// The flag is cleared before the animation starts, so a second call during the slide
			// does nothing.
			this.oIsOpen = false;
			
			Animation anim = VisualFactory.createCloseSkatBlockAnimation(oContext);
			anim.setFillAfter(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {	}
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					((AbstractSkatTable)oContext).showTable();
				}
			});
			oLayout.startAnimation(anim);
		}
	}

	public void setGameAnnouncement(GameAnnouncement pGameAnnouncement)
	{
		oGameAnnouncement = pGameAnnouncement;
	}
	
	public void addGameSummary(GameSummary pGameSummary)
	{
		oGameLayout.addView(createGameView(pGameSummary));
	}	
	
	
	private View createGameView(GameSummary pGameSummary)
	{
		int tCom1 = 0;
		int tCom2 = 0;
		int tHuman = 0;
		
		// Only the declarer's column gets the game value; if the declarer matches none of the
		// three positions, the row shows three zeros and no total changes. Example: com2 declares
		// a game worth 24 while oPlayer2 is 10, so the row reads 0, 24, 0 and oPlayer2 becomes 34.
		if (pGameSummary.getDeclarer() == ((AbstractSkatTable)oContext).getCom1Position()) {
            tCom1 = pGameSummary.getGameValue();
			this.oPlayer1 += tCom1;
		}
		else if (pGameSummary.getDeclarer() == ((AbstractSkatTable)oContext).getCom2Position()) {
            tCom2 = pGameSummary.getGameValue();
			this.oPlayer2 += tCom2;
		}
		else if (pGameSummary.getDeclarer() == ((AbstractSkatTable)oContext).getPlayerPosition()) {
            tHuman = pGameSummary.getGameValue();
			this.oPlayerHuman += tHuman;
		}

		RelativeLayout tGameLayout = new RelativeLayout(oContext);
	    // Each row is a fresh layout inflated into its own container.
	    oInflater.inflate(R.layout.layout_dialog_block_game, tGameLayout, true);

	    TextView tGAME = (TextView)tGameLayout.findViewById(R.id.GAMENR);
	    TextView tPLAYER1 = (TextView)tGameLayout.findViewById(R.id.PLAYER1);
	    TextView tPLAYER2 = (TextView)tGameLayout.findViewById(R.id.PLAYER2);
	    TextView tHUMAN = (TextView)tGameLayout.findViewById(R.id.HUMAN);

	    // The pre-increment numbers the first row as game 1.
	    tGAME.setText(String.format(this.oContext.getString(R.string.block_game), ++this.oGameCount));
	    tHUMAN.setText("" + tHuman);
	    tPLAYER1.setText("" + tCom1);
	    tPLAYER2.setText("" + tCom2);
	    
	    return tGameLayout;
	}

	@Override
	public void onClick(View v)
	{
		// Default click handler of the exit button: closes the sheet.
		startCloseAnimation();
	}
}

package de.sytevel.games.obnetra;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Custom dialog for ObneTra messages.
 * Actions left (or negative) and right (or positive) can be overwritten.
 * If you want the "no"-button on the right side, set button text left!
 */
public abstract class ObneTraDialog extends Dialog implements View.OnClickListener {

	/**
	 * The layout must provide DIALOG, DIALOG_HEAD_TXT, DIALOG_CONTENT_TXT, actionRIGHT and
	 * actionLEFT, which the constructor looks up.
	 */
	private static final int LAYOUT = R.layout.dialog;
	
//	Headline
	private TextView	oHeadline;
//	Content
	private TextView	oContent;
	
	private Button	oRight;
	private Button	oLeft;

	protected LinearLayout oDialogBox;
	
	/**
	 * Constructor, builds the dialog
	 * 
	 * @param pHeadline	Text for the headline
	 * @param pContent	Text for content
	 * @param pWidth	pixel width
	 * @param pHeight	pixel height
	 * @param pContext	application context
	 */
	public ObneTraDialog( String pHeadline, String pContent, int pWidth, int pHeight, Context pContext ) {
		super( pContext );

//		remove Title bar		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		setContentView(LAYOUT);
		
//		build dialog 
		oDialogBox = (LinearLayout) findViewById(R.id.DIALOG);
		// Fixes the box to the given pixel size, so long content is cut off rather than growing
		// the dialog.
		oDialogBox.setLayoutParams(new FrameLayout.LayoutParams(pWidth, pHeight));
		oHeadline = (TextView) findViewById(R.id.DIALOG_HEAD_TXT);
		oContent = (TextView) findViewById(R.id.DIALOG_CONTENT_TXT);
		oRight = (Button) findViewById(R.id.actionRIGHT);
		oLeft = (Button) findViewById(R.id.actionLEFT);
		oHeadline.setText( pHeadline );
		oContent.setText( pContent );
//		buttons are hidden by default
		oRight.setOnClickListener(this);
		oLeft.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the space each button takes, so a single shown button
		// stays on its own side.
		oRight.setVisibility(View.INVISIBLE);
		oLeft.setVisibility(View.INVISIBLE);
	}	
	
	/**
	 * Set the text for right button and make button visible
	 * 
	 * @param pText Button text
	 */
	public void setButtonTextRight( String pText ) {
		oRight.setText(pText);
		oRight.setVisibility(View.VISIBLE);
	}

	public void setButtonTextLeft( String pText ) {
		oLeft.setText(pText);
		oLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * Action when user press one of the 2 control buttons
	 */
	public void onClick(View v) {

		// Compares by reference, so only these two buttons trigger an action; any other view that
		// routes its click here is ignored.
		if (v == oRight) {				
			actionRight();
		} else if (v == oLeft) {			
			actionLeft();
		}
	}

    /**
     * OnClick action right. Can be overridden by subclass. Default action does nothing.
     * Right means right-aligned button.
     * Override and call cancel to close dialog!
     */
	public void actionRight() {	//override for other actions
	}
	
    /**
     * OnClick action left. Can be overrided by subclass. Default action does nothing.
     * Left means left-aligned button.
     * Override and call cancel to close dialog!
     */
	public void actionLeft() {	//override for other actions
	}		
}

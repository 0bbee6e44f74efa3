/*
 * An about box that passes a fixed title and credits text to the base dialog at the size the
 * caller gives. Its buttons are never given text, so they stay hidden, and a tap on the box closes
 * it.
 */
package de.sytevel.games.obnetra;

import android.content.Context;
import android.view.View;

/**
 * Just an Info dialog.
 * Everything comes from super.
 * Tap on the dialog to cancel it.
 */
public class ObneTraInfoDialog extends ObneTraDialog implements View.OnClickListener {

	public ObneTraInfoDialog( int pWidth, int pHeight, Context pContext ) {
		// The credits text is fixed here, so changing it means editing this string.
		super( "ObneTra on Android",
				"App Authors:\n" +
				"  Alex Example\n" +
				"     (alex.example(at)mail.example)\n" +
				"  Sam Sample\n" +
				"     (sam.sample(at)mail.example)\n\n" +
				"ObneTra:\n" +
				"  http://www.obnetra.org\n" +
				"  http://sourceforge.net/projects/obnetra\n\n" +
				"  Authors\n" +
				"    Chris Placeholder\n" +
				"       (chris(at)users.example)\n" +
				"    Robin Demo\n" +
				"       (robin(at)demo.example)\n\n" +
				"  ObneTra library\n" +
				"    The ObneTra base library is subject to Apache\n" +
				"    Licence 2.0\n\n" +
				"    For more informations see \n" +
				"    http://www.apache.org/licenses/LICENSE-\n" +
				"    2.0.html\n\n",
				pWidth, pHeight, pContext );
		
		// The base constructor only listens on the two hidden buttons; this listener lets a tap on
		// the box itself reach onClick.
		oDialogBox.setOnClickListener(this);   
		
	}
	
	/**
	 * On click, this dialog will be closed.
	 */
	public void onClick(View v) {
		// Closes the dialog no matter which view was tapped.
		cancel();
	}

}

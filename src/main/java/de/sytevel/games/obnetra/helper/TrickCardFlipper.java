package de.sytevel.games.obnetra.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * Flipper for one seat's card in the last trick: the card back first, the face second.
 */
public class TrickCardFlipper extends ViewFlipper
{
	public TrickCardFlipper(Context pContext)
	{
		super(pContext);
	}

	/**
	 * Needed when the flipper is inflated from an XML layout.
	 */
	public TrickCardFlipper(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
	}
}

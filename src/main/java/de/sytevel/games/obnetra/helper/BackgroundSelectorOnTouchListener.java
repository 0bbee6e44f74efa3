/*
 * While a view is pressed, it gets the default ListView selector as its background. On release,
 * cancel or an outside touch, the earlier background is restored. The background saved at
 * ACTION_DOWN sits in a single field until the ending event, so the listener holds one saved
 * background at a time.
 */
package de.sytevel.games.obnetra.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class BackgroundSelectorOnTouchListener implements View.OnTouchListener
{
	private Context oContext;
	private Drawable unselected;
	
	public BackgroundSelectorOnTouchListener(Context pContext)
	{
		oContext = pContext;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				unselected = v.getBackground();
				
				int bottom = v.getPaddingBottom();
				int top = v.getPaddingTop();
				int left = v.getPaddingLeft();
				int right = v.getPaddingRight();
				
				// setting the background resets the padding, so restore it
				v.setBackgroundDrawable(new ListView(oContext).getSelector());
				v.setPadding(left, top, right, bottom);
				
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				v.setBackgroundDrawable(unselected);
				break;
		}
		
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}

}

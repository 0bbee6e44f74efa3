/*
 * Stand-in for the ad service's banner view (the old com.google.ads SDK). It is not the ad
 * service: it loads nothing and shows an empty strip, so the tables build and run without it.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	public AdView(Activity pActivity, AdSize pAdSize, String pAdUnitId)
	{
		super(pActivity);
	}

	public void loadAd(AdRequest pAdRequest)
	{
		// no ads in the stand-in
	}
}

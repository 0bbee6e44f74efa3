/*
 * Stand-in for the ad service's banner view (the old com.google.ads SDK). It is not the ad
 * service: it loads nothing and shows an empty strip of the banner's height, so the tables build
 * and run without it.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	private static final int BANNER_HEIGHT_DP = 50;

	/**
	 * The size and ad unit id are ignored here, while the ad service's view uses both.
	 */
	public AdView(Activity pActivity, AdSize pAdSize, String pAdUnitId)
	{
		super(pActivity);
	}

	public void loadAd(AdRequest pAdRequest)
	{
		// no ads in the stand-in
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec)
	{
		// as wide as it may be, as high as a banner
		setMeasuredDimension(MeasureSpec.getSize(pWidthMeasureSpec),
				Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density));
	}
}

/*
 * Stand-in for the ad service's ad request (the old com.google.ads SDK). It is not the ad
 * service: the request carries nothing and AdView.loadAd ignores it.
 */
package com.google.ads;

public class AdRequest
{
	public AdRequest()
	{
	}
}

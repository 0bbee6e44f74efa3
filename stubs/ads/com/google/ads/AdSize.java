/*
 * Stand-in for the ad service's banner size (the old com.google.ads SDK). It is not the ad
 * service: it only names the one size the tables ask for.
 */
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();

	private AdSize()
	{
	}
}

/*
 * Returns random ints in a range while keeping each new value more than half of RANGE_IN_DEG away
 * from recently returned values. The recent values are static state shared by all callers and are
 * cleared once three have been stored.
 */
package de.sytevel.games.obnetra.helper;

import java.util.ArrayList;
import java.util.Random;

public class Randomizer
{
	public static final int					RANGE_IN_DEG	= 20;
	
	private static Random					oRnd			= new Random();
	private static ArrayList<Integer>		oCurrentValues	= new ArrayList<Integer>();
	
	public static int nextInt(int pLow, int pHigh)
	{
		if (oCurrentValues.size() == 3)
			oCurrentValues.clear();
		
		// The result lies from min(pLow,pHigh) up to, but not including, max(pLow,pHigh). Equal
		// bounds pass 0 to nextInt, which throws IllegalArgumentException.
		int value = Math.min(pLow, pHigh) + oRnd.nextInt(Math.abs(pHigh - pLow));
		
		if (isValueOutOfRange(value))
			oCurrentValues.add(value);
		else
			value = nextInt(pLow, pHigh);
		
		return value;
	}

	// true if the value is not too close to any recently returned value
	private static boolean isValueOutOfRange(int pValue)
	{
		for (Integer tValue : oCurrentValues)
		{
			// Example: with 50 stored, the values 41 through 59 are rejected, while 40 and 60 are
			// accepted because both limits are exclusive.
			if (pValue < (tValue + RANGE_IN_DEG / 2) && pValue > (tValue - RANGE_IN_DEG / 2))
				return false;
		}

		return true;
	}
}

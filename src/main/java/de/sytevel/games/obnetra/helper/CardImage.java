/*
 * Maps card and deck strings to drawable resource IDs. The deck-back methods pick blue when the
 * string equals "blue" (ignoring case) and red otherwise. A face card is found by a built name: a
 * deck character set by the "option_deckpicture" preference, then the card's color and rank
 * characters. Jack, queen and king are replaced by the preference's three letters. getComCard uses
 * the same name with a "com" prefix, unless the string names one of four fixed backs.
 */
package de.sytevel.games.obnetra.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import de.sytevel.games.obnetra.R;

public class CardImage
{
	public static int getDeckCard(String pResourceString)
	{
		return pResourceString.equalsIgnoreCase("blue") ? R.drawable.backblue : R.drawable.backred;
	}
	
	public static int getCom1DeckCard(String pResourceString)
	{
		return pResourceString.equalsIgnoreCase("blue") ? R.drawable.com1deckblue : R.drawable.com1deckred;
	}
	
	public static int getCom2DeckCard(String pResourceString)
	{
		return pResourceString.equalsIgnoreCase("blue") ? R.drawable.com2deckblue : R.drawable.com2deckred;
	}
	
	/**
	 * Precondition: pResourceString has at least two characters and the preference at least three,
	 * or charAt throws.
	 */
	private static String getCardTypePattern(String pResourceString, Context pContext)
	{
		String highCardPattern = PreferenceManager.getDefaultSharedPreferences(pContext).getString("option_deckpicture", "uok");
		
		char color = pResourceString.charAt(0);		
		char rank = pResourceString.charAt(1);
		
		// deck starts as a default char code and is swapped for one of two others when the pattern
		// starts with u/U or j/J. String.format prints it as a character.
		char deck = 102;
		
		if (rank == 'j')
			rank = highCardPattern.charAt(0);
		
		// With the default pattern "uok", a queen "cq" gets the rank 'o', and the leading 'u'
		// selects the second deck code.
		if (rank == 'q')
			rank = highCardPattern.charAt(1);
		
		if (rank == 'k')
			rank = highCardPattern.charAt(2);
		
		if (highCardPattern.charAt(0) == 'u' || highCardPattern.charAt(0) == 'U')
			deck = 100;
		else if (highCardPattern.charAt(0) == 'j' || highCardPattern.charAt(0) == 'J')
			deck = 97;
		
		return String.format("%s%s%s", deck, color, rank);
	}
	
	public static int getCardResource(String pResourceString, Context pContext)
	{
		// getIdentifier returns 0 when no drawable of the built name exists.
		return pContext.getResources().getIdentifier(getCardTypePattern(pResourceString, pContext), "drawable", pContext.getPackageName());
	}
	
	public static int getComCard(String pResourceString, Context pContext)
	{
		// The string is checked in order against "red", "blue", "lred" and "lblue", ignoring case.
		// Any other string is treated as a card.
		return pResourceString.equalsIgnoreCase("red") ? R.drawable.com2deckred : pResourceString.equalsIgnoreCase("blue") ? R.drawable.com2deckblue :
			pResourceString.equalsIgnoreCase("lred") ? R.drawable.com2lastdeckred : pResourceString.equalsIgnoreCase("lblue") ? R.drawable.com2lastdeckblue :
				pContext.getResources().getIdentifier("com" + getCardTypePattern(pResourceString, pContext), "drawable", pContext.getPackageName());
	}
}

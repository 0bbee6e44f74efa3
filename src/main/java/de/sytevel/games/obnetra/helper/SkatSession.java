/*
 * Holds the three player names of a session and the list of its games. The constructor reads the
 * human player's name straight from preferences. It also reads each opponent's name as a string
 * resource name from preferences and resolves it to text. Creating a Game adds it to the enclosing
 * session's list, so a Game must be built from a session instance.
 */
package de.sytevel.games.obnetra.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkatSession
{
	/**
	 * The array is static, so constructing a new session replaces the names that every session
	 * returns.
	 */
	private static String[]				oPlayerNames;
	private int							oLastGameType;
	private int							oLastMultiplier;
	private boolean						oLastWithJacks;
	
	private ArrayList<Game>				oGames;

	public class Game
	{
		protected Map<String, Integer>	oPoints	= new HashMap<String, Integer>();
		
		public Game()
		{
			oGames.add(this);
		}
		
		public void setResult(String pPlayerName, int pPoints)
		{
			// Keeps one points value per name; setting a name again overwrites its earlier value.
			oPoints.put(pPlayerName, pPoints);
		}
		
		public int getPointsForPlayer(String pPlayerName)
		{
			return 1;
		}
	}
	
	public SkatSession(SharedPreferences pPreferences, Context pContext)
	{
		oPlayerNames = new String[3];
		oGames = new ArrayList<SkatSession.Game>();
		
		Resources res = pContext.getResources();

		oPlayerNames[0] = pPreferences.getString("option_human", "Player");
		// The preference value is a string resource name, with "com1random" as the default. If no
		// such resource exists, getIdentifier gives 0 and getString throws
		// Resources.NotFoundException.
		oPlayerNames[1] = res.getString(res.getIdentifier(pPreferences.getString("option_opponent_left", "com1random"), "string", pContext.getPackageName()));
		oPlayerNames[2] = res.getString(res.getIdentifier(pPreferences.getString("option_opponent_right", "com2algorithm"), "string", pContext.getPackageName()));
	}
	
	public ArrayList<Game> getGames()
	{
		return oGames;
	}
	
	public String[] getPlayerNames()
	{
		return oPlayerNames;
	}
}

/*
 * Turns a list of per-game results into a points table for each player. Each game adds one entry
 * to every player's list, and after all games a last entry holds the player's total. A
 * non-negative result counts for the player named in it. A negative result scores 0 for that
 * player and adds its absolute value to every other player.
 */
package de.sytevel.games.obnetra.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameResult
{
	private String oPlayer;
	private int oGamePoints;

	public GameResult(String pPlayer, int pGamePoints)
	{
		oPlayer = pPlayer;
		oGamePoints = pGamePoints;
	}

	/**
	 * Example: players A, B, C with results (A,30) and (B,-20) give A [30,20,50], B [0,0,0] and C
	 * [0,20,20]. A result for a name missing from pPlayers still adds an entry for everyone: 0 if
	 * it is non-negative, its absolute value if it is negative.
	 */
	public static Map<String, ArrayList<Integer>> getPoints(String[] pPlayers, List<GameResult> pGameResults)
	{
		HashMap<String, ArrayList<Integer>> tValue = new HashMap<String, ArrayList<Integer>>();
		HashMap<String, Integer> tResult = new HashMap<String, Integer>();

		for (int i = 0; i < pPlayers.length; i++)
		{
			tValue.put(pPlayers[i], new ArrayList<Integer>());
			tResult.put(pPlayers[i], 0);
		}

		for (GameResult tGameResult : pGameResults)
		{
			if (tGameResult.oGamePoints >= 0)
			{
				for (int i = 0; i < pPlayers.length; i++)
				{
					if (pPlayers[i].equals(tGameResult.oPlayer))
					{
						tValue.get(pPlayers[i]).add(tGameResult.oGamePoints);

						Integer tPlayerPoints = tResult.get(pPlayers[i]);
						tResult.put(pPlayers[i], tPlayerPoints + tGameResult.oGamePoints);

						// This continue only skips adding the zero entry for the scoring player.
						continue;
					}

					tValue.get(pPlayers[i]).add(0);
				}
			}
			else
			{
				// a lost game credits its points to all other players
				for (int i = 0; i < pPlayers.length; i++)
				{
					if (pPlayers[i].equals(tGameResult.oPlayer))
					{
						tValue.get(pPlayers[i]).add(0);
						continue;
					}

					tValue.get(pPlayers[i]).add(-tGameResult.oGamePoints);

					Integer tPlayerPoints = tResult.get(pPlayers[i]);
					tResult.put(pPlayers[i], tPlayerPoints - tGameResult.oGamePoints);
				}
			}
		}

		for (int i = 0; i < pPlayers.length; i++)
		{
			tValue.get(pPlayers[i]).add(tResult.get(pPlayers[i]));
		}

		return tValue;
	}
}

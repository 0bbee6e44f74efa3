/*
 * Saves a Statistics object as one line of text and loads it back. Saving deletes any existing
 * file, creates a new one and writes the save string. Loading reads only the first line and parses
 * it with Statistics.fromSaveString. Any exception while saving is printed and ignored. Any
 * exception while loading yields a new Statistics built from the given initial list.
 */
package de.sytevel.games.obnetra.helper;

import de.sytevel.games.obnetra.statistics.StatisticTypes;
import de.sytevel.games.obnetra.statistics.Statistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FileStore
{
	public static void storeStatistics(String pPathFilename, Statistics pStatistics)
	{
		try
		{
			File f = new File(pPathFilename);
			
			if (f.exists())
			{
				f.delete();
			}
			
			f.createNewFile();

			FileOutputStream out = null;

			try
			{
				out = new FileOutputStream(f);

				// getBytes uses the platform default charset, the same one the InputStreamReader
				// uses when loading.
				out.write(pStatistics.getSaveString().getBytes());
			}
			finally
			{
				if (out != null)
				{
					out.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static Statistics statisticsfromFile(String pPathFilename, List<StatisticTypes.StatisticType> pInitialStats)
	{
		Statistics statistics;

		try
		{
			FileInputStream fis = new FileInputStream(pPathFilename);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);

			String line;

			try
			{
				line = br.readLine();
			}
			finally
			{
				fis.close();
				br.close();
				isr.close();
			}

			// For an empty file readLine gives null, and the NullPointerException from getBytes
			// falls into the catch below.
			statistics = Statistics.fromSaveString(new String(line.getBytes()));
		}
		catch (Exception e)
		{
			statistics = new Statistics(pInitialStats);
		}
		
		return statistics;
	}

}

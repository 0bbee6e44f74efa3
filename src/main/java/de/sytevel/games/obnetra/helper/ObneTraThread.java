/*
 * A Thread that runs the given ObneTraRunnable and keeps a reference to it, so callers can get the
 * runnable back from the thread.
 */
package de.sytevel.games.obnetra.helper;

import de.sytevel.games.obnetra.ObneTraRunnable;

public class ObneTraThread extends Thread
{
	private ObneTraRunnable oRunnable;
	
	public ObneTraThread(ObneTraRunnable runnable)
	{
		super(runnable);
		
		oRunnable = runnable;
	}

	public ObneTraRunnable getRunnable()
	{
		return oRunnable;
	}
}

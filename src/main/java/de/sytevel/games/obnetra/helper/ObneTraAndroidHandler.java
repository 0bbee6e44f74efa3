/*
 * Handler that stores a wait flag and an answer taken from messages whose what is 0, so another
 * thread can poll them through doWait and getAnswer. Each bundle key is applied only when present,
 * so one message may update either value alone. doWait consumes a false flag when it reads it.
 */
package de.sytevel.games.obnetra.helper;

import android.os.Handler;
import android.os.Message;

public class ObneTraAndroidHandler extends Handler
{
	public static final String	OBNETRA_ANDROID_MESSAGE_DOWAIT	= "WAIT";
	public static final String	OBNETRA_ANDROID_MESSAGE_ANSWER	= "ANSWER";
	
	public static final int		OBNETRA_ANDROID_MESSAGE			= 0;
	
	private CharSequence		oAnswer;
	/**
	 * Starts as true, so doWait reports waiting until a message sets the flag to false.
	 */
	private boolean				oDoWait							= true;
	
	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == OBNETRA_ANDROID_MESSAGE)
		{
			if (msg.getData() != null && msg.getData().containsKey(OBNETRA_ANDROID_MESSAGE_DOWAIT))
				oDoWait = msg.getData().getBoolean(OBNETRA_ANDROID_MESSAGE_DOWAIT);
			
			if (msg.getData() != null && msg.getData().containsKey(OBNETRA_ANDROID_MESSAGE_ANSWER))
				oAnswer = msg.getData().getCharSequence(OBNETRA_ANDROID_MESSAGE_ANSWER);
		}
	}
	
	public Object getAnswer()
	{
		return oAnswer;
	}
	
	// reports false only once, then resets the flag to waiting
	public boolean doWait()
	{
		boolean doWait;

		if (oDoWait)
		{
			doWait = oDoWait;
		}
		else
		{
			oDoWait = true;
			doWait = false;
		}

		return doWait;
	}

}

/*
 * Posts runnables to the main thread's Handler. An empty key posts directly; any other key
 * attaches a shared, reference-counted Token for that key as the message object. The custom
 * dispatchMessage releases that token after its runnable runs and drops the map entry once no
 * posted runnables for the key remain.
 */
package com.lantelix.tv.videoEditor.editor.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class UiDispatcher
{
	private static final Map<String, UiDispatcher.Token> tokens = new HashMap<>();

	private static void release(final UiDispatcher.Token token)
	{
		synchronized (UiDispatcher.tokens)
		{
			// If we are the last call then remove the token.
			if (--token.refCount == 0)
			{
				final UiDispatcher.Token entry = UiDispatcher.tokens.remove(token.key);
				if (entry != token)
				{
					// If we're not the entry, then there was another call that already registered,
					// so re-register.
					UiDispatcher.tokens.put(token.key, entry);
				}
			}
		}
	}

	private static UiDispatcher.Token acquire(final String key)
	{
		synchronized (UiDispatcher.tokens)
		{
			UiDispatcher.Token token = UiDispatcher.tokens.get(key);
			if (token == null)
			{
				token = new UiDispatcher.Token(key);
				UiDispatcher.tokens.put(key, token);
			}
			// Example: two posts with the same key share one token with refCount 2, which reaches
			// 0 and leaves the map only after both runnables have run.
			++token.refCount;

			return token;
		}
	}

	private static final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void dispatchMessage(final Message msg)
		{
			final Runnable callback = msg.getCallback();
			// Only messages posted with a non-empty key carry a Token; all others take normal
			// dispatch.
			if (callback != null && msg.obj instanceof UiDispatcher.Token)
			{
				callback.run();
				UiDispatcher.release((UiDispatcher.Token) msg.obj);
			}
			else
			{
				super.dispatchMessage(msg);
			}
		}
	};

	public static void post(final String key, final Runnable runnable, final long delayInMilli)
	{
		if ("".equals(key))
		{
			UiDispatcher.handler.postDelayed(runnable, delayInMilli);
		}
		else
		{
			// Uses uptimeMillis because postAtTime schedules against that clock.
			final long when = SystemClock.uptimeMillis() + delayInMilli;
			UiDispatcher.handler.postAtTime(runnable, UiDispatcher.acquire(key), when);
		}
	}

	// A simple token to hold the keys used for tracking delayed tasks.
	private static final class Token
	{
		final String key;
		int refCount = 0;

		private Token(final String key)
		{
			this.key = key;
		}
	}
}

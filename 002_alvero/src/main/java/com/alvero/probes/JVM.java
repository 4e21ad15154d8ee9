/*
 * Static helpers over the agent callback: whether the phase is 4, where any failing callback
 * yields false; whether a non-null thread name carries the profiler agent prefix; and an object's
 * persistent id.
 */
package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.runtime.Callback;

public final class JVM
{
	private JVM()
	{
	}

	public static boolean isLivePhase()
	{
		try
		{
			return Callback.getPhase() == 4
					;
		}
		catch (Throwable ignored)
		{
		}
		return false;
	}

	public static boolean isProfilerAgentThread(@Nullable String threadName)
	{
		return threadName != null && threadName.startsWith("YJPAgent-")
				;
	}

	public static long getPersistentObjectId(@NotNull Object object)
	{
		return Callback.objectGetId(object);
	}
}

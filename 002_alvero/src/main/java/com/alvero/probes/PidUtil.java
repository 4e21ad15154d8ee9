/*
 * Gets a process id in one of three ways. On Java 9 and later it calls pid() reflectively. Before
 * that, on Windows it turns the handle field into an id through the callback, and on other systems
 * it reads the pid field.
 */
package com.alvero.probes;

import com.alvero.Constants;
import com.alvero.asserts.Asserts;
import com.alvero.annotations.NotNull;
import com.alvero.runtime.Callback;

public class PidUtil
{
	/**
	 * Obtains PID of process.
	 *
	 * @return process identifier. If cannot obtain it, then 0 is returned
	 */
	public static int getPid(@NotNull Process process)
	{
		if (Constants.JAVA_VERSION_NUMBER >= 9)
		{
			final Long pid = (Long) ReflectionUtil.callMethod0(process, "pid");
			if (pid == null)
				Asserts.fail();
			//noinspection ConstantConditions
			return pid.intValue();
		}
		if (Constants.OS_WINDOWS)
		{
			long handle = ReflectionUtil.getFieldPrimValue(process, "handle");
			// A zero handle or a failing callback gives 0.
			if (handle == 0)
				return 0;
			try
			{
				return Callback.getProcessId(handle);
			}
			catch (Throwable ignored)
			{
			}
			return 0;
		}

		try
		{
			final long pid = ReflectionUtil.getFieldPrimValue(process, "pid");
			// The cast keeps only the low 32 bits.
			return (int) pid;
		}
		catch (Throwable ignored)
		{
			return 0;
		}
	}
}

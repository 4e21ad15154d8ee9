package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * Receives the outcome of a {@link ReflectionUtil} call, so that a failure can be told from a null value.
 */
public final class CallStatus
{
	/**
	 * Null while no call has failed; a later failure replaces the earlier text.
	 */
	@Nullable
	private String myError;

	void setFailed(@NotNull String member, @NotNull Throwable e)
	{
		// Kept as "member: exception", the form toString() shows after "failed: ".
		myError = member + ": " + e;
	}

	public boolean failed()
	{
		return myError != null;
	}

	@Override
	public String toString()
	{
		return myError != null ? "failed: " + myError : "ok";
	}
}

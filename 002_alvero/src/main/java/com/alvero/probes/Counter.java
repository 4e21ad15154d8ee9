package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * A probe counter. The profiler agent identifies it by its guid and its path in the counter tree,
 * and on each snapshot of the counters calls {@link #setValueAndResetMinMax(int)} with the id of the
 * counter's definition.
 */
public abstract class Counter
{
	@Nullable
	final String myGuid;
	@NotNull
	final String[] myPath;

	protected Counter(@Nullable String guid, @NotNull String... path)
	{
		myGuid = guid;
		myPath = path;
	}

	public abstract void setValueAndResetMinMax(int definitionId);
}

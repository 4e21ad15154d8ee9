package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.HashMap;

/**
 * A probe counter. The profiler agent identifies it by its guid and its path in the counter tree,
 * and on each snapshot of the counters calls {@link #setValueAndResetMinMax(int)} with the id of the
 * counter's definition. {@link #getValuesAndResetMinMax(boolean)} is the same snapshot in the form
 * that gives the values back by name, under the kind that {@link #getType()} names.
 */
public abstract class Counter
{
	/**
	 * May be null; the path is the counter's place in the tree, e.g. "Database", "Requests".
	 */
	@Nullable
	final String myGuid;
	@NotNull
	final String[] myPath;

	protected Counter(@Nullable String guid, @NotNull String... path)
	{
		myGuid = guid;
		// The array is kept as given, not copied, so the caller must not change it afterwards.
		myPath = path;
	}

	/**
	 * Hands the values to the agent under the counter's definition. The call counters do so through
	 * {@code Callback.setCallCounterValue}; the agent has no such native for the other kinds, which
	 * it reads through {@link #getValuesAndResetMinMax(boolean)}.
	 */
	public void setValueAndResetMinMax(int definitionId)
	{
	}

	/**
	 * The kind of the values, e.g. "call", "read" or "disposable_resource".
	 */
	@NotNull
	public abstract String getType();

	/**
	 * The counter's values by name; the maxima restart with each call.
	 */
	@NotNull
	public abstract HashMap<String, Long> getValuesAndResetMinMax(boolean resetMinMax);
}

/*
 * Accumulates the call count, the total duration and the longest call with its detail, all under
 * the object's lock. It hands out snapshots either to the agent callback by definition id or as a
 * map. Each snapshot clears the maximum and its detail, so the next period measures a fresh peak,
 * while the count and total keep growing. Subclasses turn a call description into the detail
 * string.
 */
package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.runtime.Callback;

import java.time.Duration;
import java.util.HashMap;

public abstract class CallCounter extends Counter
{
	@NotNull
	private Duration mySumDuration = Duration.ZERO;
	private long myMaxDurationNs;
	@Nullable private String myMaxCallDetail;
	private long myCount;

	public CallCounter(@Nullable String guid, @NotNull String... path)
	{
		super(guid, path);
	}

	@Override
	public final void setValueAndResetMinMax(int definitionId)
	{
		final Duration sumDuration;
		final long maxDurationNs;
		final long count;
		final String maxCallDetail;
		// Copies and resets under one lock so an update cannot slip between the read and the
		// reset. The callback then runs outside the lock.
		synchronized (this)
		{
			sumDuration = mySumDuration;
			maxDurationNs = myMaxDurationNs;
			count = myCount;
			maxCallDetail = myMaxCallDetail;

			myMaxCallDetail = null;
			myMaxDurationNs = 0;
		}
		// The total is passed as its nanosecond part and whole seconds, e.g. 1.5 s becomes nano
		// 500000000 and seconds 1.
		Callback.setCallCounterValue(definitionId, maxCallDetail, count, maxDurationNs, sumDuration.getNano(), sumDuration.getSeconds());
	}

	@NotNull
	@Override
	public String getType()
	{
		return "call";
	}

	/**
	 * The same snapshot as {@link #setValueAndResetMinMax(int)}, in milliseconds, by the names of the
	 * "call" kind; the detail is given as the agent's string id.
	 */
	@NotNull
	@Override
	public final HashMap<String, Long> getValuesAndResetMinMax(boolean resetMinMax)
	{
		final HashMap<String, Long> values = new HashMap<>();
		final String maxCallDetail;
		synchronized (this)
		{
			values.put("count", myCount);
			// Integer division truncates, e.g. 2,999,999 ns gives 2 ms.
			values.put("duration_max_ms", myMaxDurationNs / 1_000_000);
			values.put("duration_sum_ms", mySumDuration.toMillis());
			maxCallDetail = myMaxCallDetail;

			myMaxCallDetail = null;
			myMaxDurationNs = 0;
		}
		// A missing detail is reported as 0 instead of a string id.
		values.put("max_call_detail", maxCallDetail == null ? 0 : (long) Callback.getStrID(maxCallDetail));
		return values;
	}

	@Nullable
	public abstract String getDetail(@NotNull Object callDescription);

	public final void updateMs(long durationMs, @Nullable Object callDescriptionObject)
	{
		// Converts to nanoseconds, e.g. 3 ms becomes 3,000,000 ns.
		updateNs(durationMs * 1_000_000, callDescriptionObject);
	}

	public final void updateNs(long durationNs, @Nullable Object callDescriptionObject)
	{
		// Calls on threads the callback says to skip are not counted at all.
		if (Callback.shouldSkipThread())
			return;

		// A negative duration counts as 0, so it adds to the count without moving the total.
		durationNs = Math.max(0L, durationNs);
		synchronized (this)
		{
			mySumDuration = mySumDuration.plusNanos(durationNs);
			// Strict < keeps the first of several equally long calls and its detail. getDetail
			// runs only when a new maximum is set.
			if (myMaxDurationNs < durationNs)
			{
				myMaxDurationNs = durationNs;
				myMaxCallDetail = callDescriptionObject != null ? getDetail(callDescriptionObject) : null;
			}
			++myCount;
		}
	}
}

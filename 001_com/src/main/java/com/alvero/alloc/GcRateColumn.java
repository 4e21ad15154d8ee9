/*
 * Metric column for collected objects per second. Values come unchanged from the collected-objects
 * probe, and the session duration in seconds serves as the ratio.
 */
package com.alvero.alloc;

import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ValueAsIsMetric;

import org.jetbrains.annotations.NotNull;

public final class GcRateColumn extends ValueAsIsMetric {
	public static final String NAME = "GCed Objects / sec";
	@NotNull
	private final GcCollectedObjectsProbe allocationStats;
	private final long ratio;

	public GcRateColumn(@NotNull GcCollectedObjectsProbe allocationStats, long allocationDurationSec) {
		this.allocationStats = allocationStats;
		// Clamped to at least 1, so a duration of 0 or -3 gives a ratio of 1 and the ratio is
		// never zero or negative.
		this.ratio = Math.max(1, allocationDurationSec);
	}

	@Override
	@NotNull
	public String getName() {
		return NAME;
	}

	@Override
	public long getRatio() {
		return this.ratio;
	}

	@Override
	public long getSampleValue(int sampleIndex) {
		return this.allocationStats.getSampleValue(sampleIndex);
	}

	@Override
	public long getValueFor(@NotNull ThreadRecord sample, int methodId) {
		return this.allocationStats.getValueFor(sample, methodId);
	}

	@NotNull
	public static String describeTooltip() {
		return "Average number of objects created per second during this allocation profiling session" + "\n(i.e. the number of objects divided by the session duration) which:" + "\n\u2022 Were actually collected by garbage collector..." + "\n\u2022 ...OR are weakly/softly reachable, unreachable, or pending finalization";
	}

	@NotNull
	@Override
	public String getTooltipText() {
		String descr = describeTooltip();
		return descr;
	}

	@Override
	public boolean isSummable() {
		return true;
	}
}

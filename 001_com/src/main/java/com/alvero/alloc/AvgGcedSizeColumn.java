/*
 * Metric column for the average shallow size of collected objects. RatioMetric builds it from a
 * size probe and an object-count probe, with a fixed ratio of 1.
 */
package com.alvero.alloc;

import com.alvero.graph.RatioMetric;
import com.alvero.ui.ValueFormat;

import org.jetbrains.annotations.NotNull;

public final class AvgGcedSizeColumn extends RatioMetric {
	public static final String NAME = "Avg. GCed Size";

	public AvgGcedSizeColumn(@NotNull GcCollectedSizeProbe referenceStats, @NotNull GcCollectedObjectsProbe allocationStats) {
		super(referenceStats, allocationStats);
	}

	@Override
	@NotNull
	public String getName() {
		return NAME;
	}

	@Override
	public long getRatio() {
		return 1L;
	}

	@Override
	public int getFactor() {
		// The factor of 10 matches the DIVIDE_BY_10_0 format that getValueFormat returns.
		return 10;
	}

	@Override
	@NotNull
	public ValueFormat getValueFormat() {
		ValueFormat valueFormat = ValueFormat.DIVIDE_BY_10_0;
		return valueFormat;
	}

	@NotNull
	public static String describeTooltip() {
		return "Average shallow size of objects created in the selected method call and its subcalls, which:" + "\n\u2022 Were actually collected by garbage collector..." + "\n\u2022 ...OR are weakly/softly reachable, unreachable, or pending finalization";
	}

	@NotNull
	@Override
	public String getTooltipText() {
		String descr = describeTooltip();
		return descr;
	}
}

/*
 * Summable metric column for the number of existing objects created in a call subtree. It passes
 * the object count and the per-thread counts of an AllocStats to AbstractMetric.
 */
package com.alvero.alloc;

import com.alvero.graph.AllocStats;

import org.jetbrains.annotations.NotNull;

public final class ExistingObjectsColumn extends AbstractMetric {
	public static final String NAME = "Existing Objects";

	public ExistingObjectsColumn(@NotNull AllocStats objStats) {
		super(objStats.objectCount, objStats.perThreadCount);
	}

	@Override
	@NotNull
	public String getName() {
		return NAME;
	}

	@NotNull
	@Override
	public String getTooltipText() {
		return "Number of existing objects that were created in the selected method call and its subcalls";
	}

	@Override
	public boolean isSummable() {
		return true;
	}
}

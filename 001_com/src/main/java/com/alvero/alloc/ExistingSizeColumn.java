/*
 * Summable metric column for the shallow size of existing objects created in a call subtree. It
 * passes the total size and the per-thread sizes of an AllocStats to AbstractMetric.
 */
package com.alvero.alloc;

import com.alvero.graph.AllocStats;

import org.jetbrains.annotations.NotNull;

public final class ExistingSizeColumn extends AbstractMetric {
	public static final String NAME = "Existing Size";

	public ExistingSizeColumn(@NotNull AllocStats objStats) {
		super(objStats.totalSize, objStats.perThreadSize);
	}

	@Override
	@NotNull
	public String getName() {
		return NAME;
	}

	@NotNull
	@Override
	public String getTooltipText() {
		return "Shallow size of existing objects that were created in the selected method call and its subcalls (in bytes)";
	}

	@Override
	public boolean isSummable() {
		return true;
	}
}

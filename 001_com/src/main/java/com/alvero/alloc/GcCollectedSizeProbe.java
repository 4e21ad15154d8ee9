/*
 * Defines the allocation metric that sums the shallow size of objects created in a method call and
 * its subcalls that were collected, or are weakly, softly or not reachable, or are pending
 * finalization. The base receives the inclusive and own size totals from the thread statistics,
 * and createOwnProbe builds the method-only ExclusiveWeight.
 */
package com.alvero.alloc;

import com.alvero.graph.AllocStats;
import com.alvero.graph.ExclusiveWeight;

import org.jetbrains.annotations.NotNull;

public final class GcCollectedSizeProbe extends AbstractMetric {
    public static final String gcSizeName = "GCed Size";
    @NotNull
    private final com.alvero.graph.Database snapshot;

    public GcCollectedSizeProbe(@NotNull com.alvero.graph.Database snapshot, @NotNull AllocStats stats) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (stats == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Hands the base the gcedSize total first and the gcedSizeOwn total second.
        super(stats.getThreadStats().gcedSize, stats.getThreadStats().gcedSizeOwn);
        this.snapshot = snapshot;
    }

    @Override
    @NotNull
    public String getName() {
        return "GCed Size";
    }

    @NotNull
    public static String tooltipDescription() {
        return "Shallow size of objects created in the selected method call and its subcalls, which:\n• Were actually collected by garbage collector...\n• ...OR are weakly/softly reachable, unreachable, or pending finalization";
    }

    @Override
    @NotNull
    public String getTooltipText() {
        String text = tooltipDescription();
        if (text == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return text;
        }
    }

    @Override
    public boolean isSummable() {
        return true;
    }

    /**
     * The own probe is named "GCed Size (Own)", and its text limits the size to objects created
     * directly in the method.
     */
    @NotNull
    public ExclusiveWeight createOwnProbe() {
        return new ExclusiveWeight(this.snapshot, this, this.getName() + " (Own)", "Shallow size of objects created directly in the selected method (not in subcalls!), which:\n• Were actually collected by garbage collector...\n• ...OR are weakly/softly reachable, unreachable, or pending finalization");
    }
}

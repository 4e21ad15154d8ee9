/*
 * Defines the allocation metric that counts objects created in a method call and its subcalls that
 * were collected, or are weakly, softly or not reachable, or are pending finalization. The base
 * class receives the thread statistics' inclusive and own totals. createOwnProbe builds an
 * ExclusiveWeight over this metric for the method-only figure.
 */
package com.alvero.alloc;

import com.alvero.graph.AllocStats;
import com.alvero.graph.ExclusiveWeight;

import org.jetbrains.annotations.NotNull;

public final class GcCollectedObjectsProbe extends AbstractMetric {
    @NotNull
    private final com.alvero.graph.Database snapshot;
    public static final String gcObjectsName = "GCed Objects";
    /**
     * Holds the two bullet lines that end both tooltip texts below.
     */
    static final String collectedTooltip = "• Were actually collected by garbage collector...\n• ...OR are weakly/softly reachable, unreachable, or pending finalization";

    public GcCollectedObjectsProbe(@NotNull com.alvero.graph.Database snapshot, @NotNull AllocStats stats) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (stats == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Hands the base the gcedObjects total first and the gcedObjectsOwn total second.
        super(stats.getThreadStats().gcedObjects, stats.getThreadStats().gcedObjectsOwn);
        this.snapshot = snapshot;
    }

    @Override
    @NotNull
    public String getName() {
        return "GCed Objects";
    }

    @NotNull
    public static String tooltipDescription() {
        return "Number of objects created in the selected method call and its subcalls, which:\n• Were actually collected by garbage collector...\n• ...OR are weakly/softly reachable, unreachable, or pending finalization";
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
     * The own probe is named "GCed Objects (Own)", and its text limits the count to objects
     * created directly in the method.
     */
    @NotNull
    public ExclusiveWeight createOwnProbe() {
        return new ExclusiveWeight(this.snapshot, this, this.getName() + " (Own)", "Number of objects created directly in the selected method (not in its subcalls!), which:\n• Were actually collected by garbage collector...\n• ...OR are weakly/softly reachable, unreachable, or pending finalization");
    }
}

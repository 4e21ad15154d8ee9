/*
 * Base type for report tree nodes: each instance gets an id from a shared static counter,
 * subclasses supply name, start time and duration, and children default to an empty list.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.ReportItem;

import java.util.Collections;
import java.util.List;

public abstract class Node2 {
    private final int nodeId;
    private static int nextId = 1;

    protected Node2() {
        // Ids follow construction order starting at 1, so the first node gets 1 and the next 2.
        nodeId = nextId++;
    }

    public final int getId() {
        return nodeId;
    }

    public abstract @NotNull String getName();

    public @NotNull List<? extends ReportItem> getChildren() {
        return Collections.emptyList();
    }

    public abstract long getDuration();

    public abstract long getStartTime();

    public static final @NotNull Node2[] EMPTY_NODES = new Node2[0];
}

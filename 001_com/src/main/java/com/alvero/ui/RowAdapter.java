/*
 * Turns table rows into a formatted metric value and marks values that come from adaptively traced
 * methods. A row arrives through applyRow, is cast to Row and passed to dispatch, which hands only
 * AllocationEntry rows to the subclass's handleItem; other Row types are ignored. Inside
 * handleItem a subclass can call appendPrefixed or appendIfAdaptive. A prefix is set only when the
 * entry's method is adaptive and the adapter was built with TraceMode.MARK_ADAPTIVE_TRACING. The
 * value's title and style come from the metric given to the constructor.
 */
package com.alvero.ui;

import com.alvero.graph.CallFrame;
import com.alvero.graph.ExclusiveWeight;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.query.NoScaleMarker;
import com.alvero.ak.alloc.AllocationEntry;
import com.alvero.ak.alloc.PlainRow;
import com.alvero.ak.alloc.Row;
import com.alvero.ak.overview.CalleesView;

import org.jetbrains.annotations.NotNull;

public abstract class RowAdapter extends FormattedValue {
    @NotNull
    private final TraceMode mode;

    protected RowAdapter(@NotNull Metric metric, @NotNull TraceMode mode) {
        super(metric.getTitle(), metric.getStyle());
        if (metric == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (mode == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.mode = mode;
        }
    }

    protected final void dispatch(@NotNull Row object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if (object instanceof AllocationEntry) {
                handleItem((AllocationEntry) object);
            }

        }
    }

    protected abstract void handleItem(@NotNull AllocationEntry entry);

    protected final void appendPrefixed(@NotNull AllocationEntry entry, @NotNull ProfilingContext ctx, @NotNull Metric metric) {
        if (entry == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (ctx == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (metric == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            String prefix;
            // '≈ ' is chosen for an ExclusiveWeight metric, a CalleesView.ForwardingMeasure whose
            // wrapped measure is an ExclusiveWeight, or a NoScaleMarker; every other metric gets
            // '≥ '. For example, a ForwardingMeasure wrapping a non-exclusive measure falls
            // through to '≥ '.
            if (!(metric instanceof ExclusiveWeight) && (!(metric instanceof CalleesView.ForwardingMeasure) || !(((CalleesView.ForwardingMeasure) metric).measure instanceof ExclusiveWeight)) && !(metric instanceof NoScaleMarker)) {
                prefix = "≥ ";
            } else {
                prefix = "≈ ";
            }

            appendIfAdaptive(entry, ctx, prefix);
        }
    }

    protected final void appendIfAdaptive(@NotNull AllocationEntry entry, @NotNull ProfilingContext ctx, @NotNull String text) {
        if (entry == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (ctx == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (text == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            if (this.isAdaptive(ctx, entry) && this.mode == TraceMode.MARK_ADAPTIVE_TRACING) {
                this.setPrefix(text);
            }

        }
    }

    private boolean isAdaptive(@NotNull ProfilingContext ctx, @NotNull AllocationEntry entry) {
        if (ctx == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (entry == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            Object node = entry.node;
            if (node instanceof CallFrame) {
                int nodeId = ((CallFrame) node).getIndex();
                // An index of 0 or below counts as not adaptive without consulting the context, so
                // methodAt is only called for positive indices.
                return nodeId > 0 && ctx.methodAt(nodeId).isAdaptive();
            } else if (node instanceof PlainRow) {
                return ((PlainRow) node).method.isAdaptive();
            } else {
                // Entries whose node is neither a CallFrame nor a PlainRow never get a prefix.
                return false;
            }
        }
    }

    @Override
    protected void applyRow(@NotNull Object row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // A non-Row object fails here with a ClassCastException before dispatch runs.
            this.dispatch((Row) row);
        }
    }
}

package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;

/**
 * One accumulated column. value supplies the figures, totals reads a node's field and results
 * writes it; total is shared across threads.
 */
public final class Aggregation<T> {
    @NotNull public final GroupKind kind;
    @NotNull public final ExclusiveTime value;
    @NotNull public final LongGetter<T> totals;
    @NotNull public final LongSetter<T> results;
    /**
     * Stays -1 until a value is stored, so that state can be told apart from a stored zero.
     */
    public long total = -1;

    public Aggregation(@NotNull GroupKind kind, @NotNull ExclusiveTime value, @NotNull LongGetter<T> totals, @NotNull LongSetter<T> results) {
        this.kind = kind;
        this.value = value;
        this.totals = totals;
        this.results = results;
    }
}

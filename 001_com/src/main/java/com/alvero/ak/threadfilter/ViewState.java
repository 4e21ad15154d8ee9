/*
 * Holds four pieces of view state: a profiling snapshot, a sort range, an optional selected thread
 * and a thread filter predicate. Each setter checks its argument where required, assigns it and
 * returns this, so calls can be chained. copy builds a new instance through the same setters, so
 * the copy shares the snapshot, range, thread and predicate objects instead of duplicating them. A
 * fresh instance starts with ProfilingContext.getInstance(), an empty range, no thread and
 * MathUtils.alwaysFalse() as its filter.
 */
package com.alvero.ak.threadfilter;

import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.chart.ValueRange;
import com.alvero.util2.MathUtils;

import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable view model for thread hot spots
 */
public final class ViewState {
    @NotNull
    private ProfilingContext snapshot = ProfilingContext.getInstance();
    @NotNull
    private ValueRange sort = ValueRange.empty();
    @Nullable
    private ThreadRecord thread;
    @NotNull
    private Predicate<ThreadRecord> filter = MathUtils.alwaysFalse();

    /**
     * The only way to get an instance, since the constructor is private.
     */
    @NotNull
    public static ViewState create() {
        return new ViewState();
    }

    private ViewState() {
    }

    @NotNull
    public ViewState copy() {
        // The setters do not depend on each other, so their order in the chain does not affect the
        // copy.
        ViewState viewState = create().setThread(thread).setFilter(filter).setSnapshot(snapshot).setSort(sort);
        if (viewState == null) throw new IllegalStateException("Method must not return null");
        return viewState;
    }

    @NotNull
    public ProfilingContext getSnapshot() {
        // requireNonNull would throw NullPointerException before the IllegalStateException check
        // below could be reached.
        ProfilingContext snapshot2 = Objects.requireNonNull(snapshot);
        if (snapshot2 == null) throw new IllegalStateException("Method must not return null");
        return snapshot2;
    }

    @NotNull
    public ViewState setSnapshot(@NotNull ProfilingContext profilingContext) {
        if (profilingContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        snapshot = profilingContext;
        if (this == null) throw new IllegalStateException("Method must not return null");
        return this;
    }

    @NotNull
    public ValueRange getSort() {
        ValueRange sort2 = sort;
        if (sort2 == null) throw new IllegalStateException("Method must not return null");
        return sort2;
    }

    @NotNull
    public ViewState setSort(@NotNull ValueRange valueRange) {
        if (valueRange == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        sort = valueRange;
        if (this == null) throw new IllegalStateException("Method must not return null");
        return this;
    }

    @Nullable
    public ThreadRecord getThread() {
        return thread;
    }

    /**
     * Unlike the other setters, this one accepts null, which leaves no thread selected.
     */
    @NotNull
    public ViewState setThread(@Nullable ThreadRecord threadRecord) {
        thread = threadRecord;
        if (this == null) throw new IllegalStateException("Method must not return null");
        return this;
    }

    @NotNull
    public Predicate<ThreadRecord> getFilter() {
        Predicate<ThreadRecord> filter2 = filter;
        if (filter2 == null) throw new IllegalStateException("Method must not return null");
        return filter2;
    }

    @NotNull
    public ViewState setFilter(@NotNull Predicate<ThreadRecord> predicate) {
        if (predicate == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        filter = predicate;
        if (this == null) throw new IllegalStateException("Method must not return null");
        return this;
    }
}

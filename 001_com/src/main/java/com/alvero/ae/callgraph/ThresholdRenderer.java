/*
 * Draws a value bar for each row from a long getter that can be swapped. The bar's total can be
 * fixed to a threshold the caller sets.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ValueBar;

public final class ThresholdRenderer<T> extends ValueBar<T> {
    @NotNull private LongGetter<T> getter;
    private long threshold = -1;

    public ThresholdRenderer(@NotNull LongGetter<T> getter) {
        this.getter = getter;
    }

    public void setGetter(@NotNull LongGetter<T> getter) {
        this.getter = getter;
    }

    public void setThreshold(long value) {
        threshold = value;
    }

    /** The bar's total, under the name HotSpotView uses: the largest value a row can have. */
    public void setLimit(long value) {
        setThreshold(value);
    }

    @Override
    protected void renderRow(@NotNull T t) {
        setValue(getter.get(t));
        // Only a positive threshold sets the total. With the default of -1, or with zero, the bar
        // keeps whatever total it already has.
        if (threshold > 0) {
            setTotal(threshold);
        }
    }
}

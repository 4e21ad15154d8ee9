/*
 * Renders a row's minValue against an object-count total set beforehand through setCount, which
 * rejects a negative total.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.SimpleRenderer;
import com.alvero.ae.inspect.ObjectRow;

public class CountColumn extends SimpleRenderer<ObjectRow> {
    private long count;

    public void setCount(long value) {
        count = Preconditions2.requireNonNegative(value);
    }

    @Override
    protected void applyTo(final @NotNull ObjectRow row) {
        setValue(row.minValue);
        setTotal(count);
    }
}

/*
 * Renders a row's minValue as a ratio against a divisor set beforehand.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.ui.SimpleRenderer;
import com.alvero.ae.inspect.ObjectRow;

public class MinClampedColumn extends SimpleRenderer<ObjectRow> {
    private long minValue;

    public void setMinValue(long value) {
        // Clamped to at least 1, so a zero or negative input still leaves a positive divisor.
        minValue = Math.max(1, value);
    }

    @Override
    protected void applyTo(final @NotNull ObjectRow row) {
        setRatio(row.minValue, minValue);
    }
}

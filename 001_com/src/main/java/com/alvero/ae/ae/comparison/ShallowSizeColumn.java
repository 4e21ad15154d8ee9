/*
 * Renders a row's maxValue field as its shallow size against a shallow-size total set beforehand
 * through setShallowSize.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.ui.SimpleRenderer;
import com.alvero.ae.inspect.ObjectRow;

public final class ShallowSizeColumn extends SimpleRenderer<ObjectRow> {
    private long shallowSize;

    public void setShallowSize(long value) {
        this.shallowSize = value;
    }

    @Override
    protected void applyTo(final @NotNull ObjectRow row) {
        setValue(row.maxValue);
        setTotal(shallowSize);
    }
}

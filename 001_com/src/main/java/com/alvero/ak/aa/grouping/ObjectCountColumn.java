/*
 * Renders a row's depth value against a base count set from outside. For a row whose depth is
 * Integer.MIN_VALUE, updateSample sets neither the number nor the total.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ui.RelativeValueRenderer;
import com.alvero.ak.arrayview.ObjectSample;

import org.jetbrains.annotations.NotNull;

public final class ObjectCountColumn extends RelativeValueRenderer {
    private long baseCount;

    public ObjectCountColumn() {
        super(true);
    }

    public void setBaseCount(long baseCount) {
        this.baseCount = baseCount;
    }

    /**
     * Same as setBaseCount; the argument is the base, not a row count.
     */
    public void setCount(long baseCount) {
        setBaseCount(baseCount);
    }

    protected void updateSample(@NotNull ObjectSample obj) {
        if (obj.depth != Integer.MIN_VALUE) {
            setTotal(baseCount);
            setNumber(obj.depth);
        }
    }

    @Override
    protected void update(@NotNull Object value) {
        updateSample((ObjectSample) value);
    }
}

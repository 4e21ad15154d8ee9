/*
 * Renders a row's size against a base size supplied by setBaseSize. A size of Long.MIN_VALUE is
 * treated as unset, and updateSample then sets neither the number nor the total.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ui.RelativeValueRenderer;
import com.alvero.ak.arrayview.ObjectSample;

import org.jetbrains.annotations.NotNull;

final class SizeColumn extends RelativeValueRenderer {
    private long baseSize;

    public SizeColumn() {
        super(true);
    }

    public void setBaseSize(long baseSize) {
        this.baseSize = baseSize;
    }

    protected void updateSample(@NotNull ObjectSample obj) {
        if (obj.size != Long.MIN_VALUE) {
            setTotal(baseSize);
            setNumber(obj.size);
        }
    }

    @Override
    protected void update(@NotNull Object value) {
        updateSample((ObjectSample) value);
    }
}

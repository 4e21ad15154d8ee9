/*
 * Fixes the display mode of every subclass to VALUE_AS_IS; the method is final, so subclasses
 * cannot change it.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ValueDisplayMode;

public abstract class RawValueMetric extends Metric {
    @Override
    @NotNull
    public final ValueDisplayMode getValueMode() {
        return ValueDisplayMode.VALUE_AS_IS;
    }
}

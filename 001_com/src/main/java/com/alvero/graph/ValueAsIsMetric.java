/*
 * Metric base whose value format is fixed to VALUE_AS_IS; the method is final, so subclasses
 * cannot change it.
 */
package com.alvero.graph;

import com.alvero.ui.ValueFormat;

import org.jetbrains.annotations.NotNull;

public abstract class ValueAsIsMetric extends Metric {

    @NotNull
    @Override
    public final ValueFormat getValueFormat() {
        return ValueFormat.VALUE_AS_IS;
    }
}

/*
 * Counts how many records of one configured class a build holds and returns that count from
 * evaluate. Two instances are equal exactly when they count the same class, and hashCode reads
 * only that class, so equal functions give equal hashes.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.trend.TrendFunction;
import com.alvero.util2.Counter;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class InstanceCountFunction implements TrendFunction
{
    /**
     * The record class to count, and the only state that equals and hashCode compare.
     */
    @NotNull
    private final Class<? extends MeasurableRecord> instanceClass;

    public InstanceCountFunction(@NotNull Class<? extends MeasurableRecord> instanceClass) {
        this.instanceClass = instanceClass;
    }

    @NotNull
    public Integer countInstances(@NotNull Build build) {
        Counter counter = new Counter();
        // Each visited record adds one to the counter, so a build with no matching records returns
        // the counter's initial value.
        build.forEachRecord(this.instanceClass, record -> counter.increment());
        return counter.getValue();
    }

    @Override
    public final boolean equals(Object o) {
        if(this != o) {
            // Requires the exact same class, not just a subtype, before the fields are compared.
            if(o != null && this.getClass() == o.getClass()) {
                InstanceCountFunction other = (InstanceCountFunction)o;
                return !Objects.equals(this.instanceClass, other.instanceClass) ? false : true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{this.instanceClass});
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.countInstances(build);
    }
}

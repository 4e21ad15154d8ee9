/*
 * Counts the events of one class in a build, and gives counters built for the same event class
 * equal values and hash codes.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.support.PortHolder;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.metrics.MetricEvaluator;
import java.util.Objects;

public final class MetricCounter implements MetricEvaluator {
    @NotNull
    private final Class<? extends Event> eventClass;

    public MetricCounter(@NotNull Class<? extends Event> eventClass) {
        this.eventClass = eventClass;
    }

    @NotNull
    public Integer countMatches(@NotNull BuildInfo buildInfo) {
        // The holder takes one increment per matching event, and its value afterwards is the
        // count: three matching events give three increments.
        PortHolder counter = new PortHolder();
        buildInfo.forEachEvent(this.eventClass, event -> counter.increment());
        return counter.getValue();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            MetricCounter that = (MetricCounter) o;
            return Objects.equals(this.eventClass, that.eventClass);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same single field that equals compares, so equal counters share a hash code.
        return Objects.hash(this.eventClass);
    }

    @Override
    @NotNull
    public Integer evaluate(@NotNull BuildInfo buildInfo) {
        return this.countMatches(buildInfo);
    }
}

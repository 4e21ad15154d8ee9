/*
 * Builds a duration section for one Ant task, whose name feeds both the event selector and the
 * label, e.g. "Ant Task Duration: javac".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class AntTaskDurationMetric extends DurationSection {
    public AntTaskDurationMetric(@NotNull AntTaskDurationInfo antTask) {
        super(antTask);
        this.setFunction(new AntTaskSelector(antTask.task));
        this.setName("Ant Task Duration: " + antTask.task);
    }
}

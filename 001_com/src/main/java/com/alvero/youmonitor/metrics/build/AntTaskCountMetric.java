/*
 * Builds a count section for one Ant task, whose name feeds both the key function and the label,
 * e.g. "Ant Task Count: javac".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public final class AntTaskCountMetric extends CountSection {
    public AntTaskCountMetric(@NotNull AntTaskCountInfo antTask) {
        super(antTask);
        this.setFunction(new AntTaskKey(antTask.task));
        this.setName("Ant Task Count: " + antTask.task);
    }
}

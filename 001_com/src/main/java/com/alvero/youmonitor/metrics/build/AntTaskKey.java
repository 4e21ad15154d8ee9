/*
 * Keys Ant task events by task name for a count section, so getValue reads taskName from each
 * event.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntTask;
import com.alvero.youmonitor.trends2.ItemMetric;

public class AntTaskKey extends ItemMetric {
    public AntTaskKey(@NotNull String task) {
        super(AntTask.class, task);
    }

    @NotNull
    protected String extractTask(@NotNull AntTask event) {
        return event.taskName;
    }

    @Override
    @NotNull
    protected String getValue(@NotNull Event event) {
        // The cast throws for any event that is not an AntTask, so only events of the class given
        // to super may reach here.
        return this.extractTask((AntTask) event);
    }
}

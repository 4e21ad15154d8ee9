package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events.AntTaskEvent;
import com.alvero.youmonitor.trends2.NamedMetric;

/**
 * Duration selector for AntTaskEvent records matching the given task name.
 */
public class AntTaskSelector extends NamedMetric {
    public AntTaskSelector(@NotNull String task) {
        super(AntTaskEvent.class, task);
    }

    @NotNull
    protected String extractTask(@NotNull AntTaskEvent event) {
        return event.task;
    }

    @Override
    @NotNull
    protected String keyOf(@NotNull Event event) {
        // The cast relies on the superclass receiving AntTaskEvent.class.
        return this.extractTask((AntTaskEvent) event);
    }
}

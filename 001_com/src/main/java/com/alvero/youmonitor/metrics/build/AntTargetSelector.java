package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events.AntTargetEvent;
import com.alvero.youmonitor.trends2.NamedMetric;

/**
 * Selects AntTargetEvent records whose target matches the name given at construction.
 */
public final class AntTargetSelector extends NamedMetric {
    public AntTargetSelector(@NotNull String target) {
        super(AntTargetEvent.class, target);
    }

    @NotNull
    protected String extractTarget(@NotNull AntTargetEvent event) {
        return event.target;
    }

    @Override
    @NotNull
    protected String keyOf(@NotNull Event event) {
        // The cast holds only because the superclass is given AntTargetEvent.class; another event
        // type would throw ClassCastException.
        return this.extractTarget((AntTargetEvent) event);
    }
}

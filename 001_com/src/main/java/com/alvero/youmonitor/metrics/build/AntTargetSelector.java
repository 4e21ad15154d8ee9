/*
 * Picks out Ant target events by name for a duration section, taking each event's target name as
 * its value.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntTarget;
import com.alvero.youmonitor.trends2.NamedMetric;

public final class AntTargetSelector extends NamedMetric {
    public AntTargetSelector(@NotNull String target) {
        // AntTarget here is the imported event type from the ant package, which shadows the
        // same-package DataInfo class of that name.
        super(AntTarget.class, target);
    }

    @NotNull
    protected String extractTarget(@NotNull AntTarget event) {
        return event.targetName;
    }

    @Override
    @NotNull
    protected String getValue(@NotNull Event event) {
        // The cast throws for any event not of that type, so this only receives events of the
        // class passed to super.
        return this.extractTarget((AntTarget) event);
    }
}

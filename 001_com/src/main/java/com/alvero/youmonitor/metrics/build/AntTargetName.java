/*
 * Reads the target name off an Ant target event, passing AntTarget.class and the given name to
 * ItemMetric; getValue casts the event and hands it to readName.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntTarget;
import com.alvero.youmonitor.trends2.ItemMetric;

public class AntTargetName extends ItemMetric {

    public AntTargetName(@NotNull String name)
    {
        super(AntTarget.class, name);
    }

    @NotNull protected String readName(@NotNull AntTarget target)
    {
        String str = target.targetName;
        // A null target name raises IllegalStateException instead of being returned.
        if (str == null)
        {
            throw new IllegalStateException("Method must not return null");
        }
        return str;
    }

    @Override
    @NotNull protected String getValue(@NotNull Event event) {
        // The cast throws ClassCastException if the event is not an AntTarget.
        String str = readName((AntTarget)event);
        if (str == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return str;
    }
}

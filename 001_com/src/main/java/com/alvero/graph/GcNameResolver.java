/*
 * Turns collector names into a display name: null for an empty list, otherwise the first GcType in
 * declaration order that matches, otherwise the names joined with " + ".
 */
package com.alvero.graph;

import com.alvero.support.StringUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GcNameResolver {
    private GcNameResolver() {}

    public static @Nullable String describeCollectors(@NotNull final List<? extends String> collectors) {
        if (collectors.isEmpty())
            return null;

        for (GcType gcType : GcType.values()) {
            if (gcType.matchesCollectors(collectors))
                return gcType.getName();
        }
        return StringUtils.join(collectors, " + ", false);
    }
}

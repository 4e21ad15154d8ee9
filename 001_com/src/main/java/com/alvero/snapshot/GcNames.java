package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;

import java.util.List;

public class GcNames {

    private GcNames() {
    }

    /**
     * @return the name of the known GC matching the collector names, otherwise the collector names joined,
     * or null for an empty list
     */
    @Nullable
    public static String detect(@NotNull List<? extends String> collectorNames) {
        // An empty list gives null rather than an empty joined string.
        if (collectorNames.isEmpty()) return null;

        // The first match in declaration order wins when several types match.
        for (GcType gc : GcType.values()) {
            if (gc.matches(collectorNames))
                return gc.getName();
        }

        // Unknown setups fall back to the names themselves, joined with " + ".
        return Strings.join(collectorNames, " + ", false);
    }
}

/*
 * Immutable holder for a single non-null guid string, set in the constructor and read through a
 * getter.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

public class GuidHolder {
    private final @NotNull String guid;

    public GuidHolder (@NotNull String guid) {
        this.guid = guid;
    }

    public @NotNull String getGuid() {
        return guid;
    }
}

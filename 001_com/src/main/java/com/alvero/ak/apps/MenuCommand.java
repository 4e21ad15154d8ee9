/*
 * Pairs a label with the action run for it. Both are required and fixed at construction;
 * BrokerNode uses one for a help-link entry.
 */
package com.alvero.ak.apps;

import org.jetbrains.annotations.NotNull;

public class MenuCommand {
    @NotNull
    public final String label;
    @NotNull
    public final Runnable action;

    public MenuCommand(@NotNull String label, @NotNull Runnable action) {
        if (label == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (action == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.label = label;
        this.action = action;
    }
}

/*
 * Callback interface whose methods all default to no-ops: onEnter and onExit receive a label, a
 * HeapMemory and a method id, and weight returns 0.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.appcontext.HeapMemory;

public interface FilterVisitor {
    default void onEnter(@NotNull ColoredLabel current, @NotNull HeapMemory fo, int methodId) {}
    default void onExit(@NotNull ColoredLabel current, @NotNull HeapMemory fo, int methodId) {}

    default int weight(@NotNull HeapMemory fo, int node, int parent) {
        return 0;
    }
}

/*
 * Group key: getIndex selects its size slot, and isPinned decides whether unpinned releases may
 * take it.
 */
package com.alvero.ak.aa.dominator;

import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public interface Retainable {
    int getIndex(@NotNull HeapSnapshot snapshot);

    boolean isPinned();
}

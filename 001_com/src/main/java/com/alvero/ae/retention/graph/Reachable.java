/*
 * Key a reachability group can use: an index into per-heap size tables plus a pending-finalization
 * flag.
 */
package com.alvero.ae.retention.graph;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

public interface Reachable {
    int getIndex(@NotNull Heap memPart);

    boolean isPendingFinalization();
}

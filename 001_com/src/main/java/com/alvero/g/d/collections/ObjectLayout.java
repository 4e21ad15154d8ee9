/*
 * Decides whether an object is read as empty by testing its GC root flags against the local flags
 * mask; the three extra methods apply that same test under other names.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;

public class ObjectLayout {
    public static boolean hasLocalFlag(@NotNull final Heap heap, final int reference) {
        // A non-zero result after masking means at least one local-root flag bit is set.
        return (heap.getGcRootFlags(reference, false) & GcRootType.LOCAL_FLAGS_MASK) != 0;
    }

    /** {@link #hasLocalFlag} under the names the readers call: such an object is read as empty. */
    public static boolean isEmpty(@NotNull final Heap heap, final int reference) { return hasLocalFlag(heap, reference); }

    public static boolean isNull(@NotNull final Heap heap, final int reference) { return hasLocalFlag(heap, reference); }

    public static boolean shouldSkip(@NotNull final Heap heap, final int reference) { return hasLocalFlag(heap, reference); }
}

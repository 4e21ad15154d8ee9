/*
 * Null-tolerant helpers: release a marker's reference if there is one, and treat a null marker as
 * having nothing marked.
 */
package com.alvero.core.snapshot;

import org.jetbrains.annotations.Nullable;

public class BitMarkers
{
    public static void releaseIfNotNull(@Nullable final BitMarker<?> bm) {
        if (bm != null) {
            bm.close();
        }
    }

    public static boolean isMarked(@Nullable final PooledBitMarker bs, final int id) {
        return (bs != null) && bs.isMarked(id);
    }
}

/*
 * Public mutable state: an index starting at -1, an optional clip and an accumulated dirty
 * rectangle.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Rectangle;

public final class RegionTracker {
    public int index = -1;
    @Nullable2
    public Rectangle clip;
    @NotNull
    public Rectangle dirty = new Rectangle();

    /**
     * Unions non-null rectangles into dirty, which starts as (0,0,0,0), so adding (10,10,5,5)
     * gives (0,0,15,15).
     */
    public void extendBounds(@Nullable2 Rectangle other) {
        if (other != null) {
            dirty.add(other);
        }
    }
}

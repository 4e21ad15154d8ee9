/*
 * Mutable result of a hit test holding the hovered index (-1 for none), the union of collected
 * bounds, and optional bounds of the hovered item.
 */
package com.alvero.ak.chart;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HitInfo {
    public int hoverIndex = -1;
    @NotNull
    public Rectangle bounds;
    @Nullable
    public Rectangle hoverBounds;

    public HitInfo() {
        this.bounds = new Rectangle();
    }

    /**
     * Null rectangles are skipped; others enlarge the union.
     */
    public void addBounds(@Nullable Rectangle paramRectangle) {
        if (paramRectangle != null)
            this.bounds.add(paramRectangle);
    }
}

/*
 * Holds mutable settings for a popup tied to a Swing component at a fixed point: whether it is
 * visible and enabled, a placement and a highlight style. The owner and anchor are set once in the
 * constructor. Placement and highlight are swapped as whole objects through their setters, and
 * each of those objects carries one final int. A new state starts visible and enabled, with an end
 * placement of offset 0 and an outline highlight of color 0.
 */
package com.alvero.ae.callout;

import java.awt.Point;

import javax.swing.JComponent;

import com.alvero.annotations.NotNull;

public final class PopupState {
    @NotNull
    private final JComponent owner;
    @NotNull
    private final Point anchor;

    @NotNull
    private Placement placement = new EndPlacement(0);
    private boolean visible = true;
    @NotNull
    private Highlight highlight = new OutlineHighlight(0);
    private boolean enabled = true;

    public PopupState(@NotNull JComponent owner, @NotNull Point anchor) {
        this.owner = owner;
        // The Point is stored as passed, not copied, and getAnchor hands back that same instance,
        // so a caller that moves it moves the anchor.
        this.anchor = anchor;
    }

    public final @NotNull JComponent getOwner() {
        return owner;
    }

    public final @NotNull Point getAnchor() {
        return anchor;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final @NotNull Placement getPlacement() {
        return placement;
    }

    public final void setPlacement(@NotNull Placement placement) {
        this.placement = placement;
    }

    /**
     * StartPlacement and EndPlacement add no fields, so a placement's kind is told apart only by
     * its class, next to its offset.
     */
    public static class Placement {
        public final int offset;

        public Placement(int offset) {
            this.offset = offset;
        }
    }

    public static final class StartPlacement extends Placement {
        public StartPlacement(int offset) {
            super(offset);
        }
    }

    public static final class EndPlacement extends Placement {
        public EndPlacement(int offset) {
            super(offset);
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final @NotNull Highlight getHighlight() {
        return highlight;
    }

    public final void setHighlight(@NotNull Highlight highlight) {
        this.highlight = highlight;

    }

    public static class DashedHighlight extends Highlight {
        public DashedHighlight(int color) {
            super(color);
        }
    }

    public static class OutlineHighlight extends Highlight {
        public OutlineHighlight(int color) {
            super(color);
        }
    }

    /**
     * DashedHighlight and OutlineHighlight add no fields, so they differ from each other only by
     * class, each carrying one int color.
     */
    public static class Highlight {
        public final int color;

        public Highlight(int color) {
            this.color = color;
        }
    }

}

/*
 * Holds the mutable state of one popup: the component it shows, the anchor point, a placement, a
 * mode, and visible and enabled flags. The constructor fixes the component and anchor and rejects
 * null for either. Placement and mode start as CenterPlacement(0) and DefaultMode(0) and can be
 * replaced later, but their setters reject null. Both flags start true. Placement and Mode are
 * small types told apart by subclass, and each carries an int that nothing in this class reads.
 */
package com.alvero.ak.border;

import java.awt.Point;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class PopupModel {
    @NotNull private final JComponent component;
    /**
     * Stored as passed in, not copied, and getAnchor returns the same Point, so moving that Point
     * elsewhere moves this model's anchor too.
     */
    @NotNull private final Point anchor;
    @NotNull private Placement placement = new CenterPlacement(0);
    private boolean visible = true;
    @NotNull private Mode mode = new DefaultMode(0);
    private boolean enabled = true;

    public PopupModel(@NotNull JComponent component, @NotNull Point anchor) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (anchor == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.component = component;
        this.anchor = anchor;
    }

    @NotNull
    public final JComponent getComponent() {
        JComponent component = this.component;
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    @NotNull
    public final Point getAnchor() {
        Point anchor = this.anchor;
        if (anchor == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return anchor;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    @NotNull
    public final Placement getPlacement() {
        Placement placement = this.placement;
        if (placement == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return placement;
    }

    public void setPlacement(@NotNull Placement placement) {
        if (placement == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.placement = placement;
    }

    /**
     * Carries only an int; which kind of placement it is shows only through the subclass,
     * CenterPlacement or CornerPlacement.
     */
    public static class Placement {
        public final int value;

        public Placement(int value) {
            this.value = value;
        }
    }

    public static final class CenterPlacement extends Placement {
        public CenterPlacement(int value) {
            super(value);
        }
    }

    public static final class CornerPlacement extends Placement {
        public CornerPlacement(int value) {
            super(value);
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @NotNull
    public final Mode getMode() {
        Mode mode = this.mode;
        if (mode == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return mode;
    }

    public final void setMode(@NotNull Mode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.mode = mode;
    }

    /**
     * Same shape as Placement: an int value, with the kind given by the subclass, DefaultMode or
     * PointerMode.
     */
    public static class Mode {
        public final int value;

        public Mode(int value) {
            this.value = value;
        }
    }

    public static class DefaultMode extends Mode {
        public DefaultMode(int value) {
            super(value);
        }
    }

    public static class PointerMode extends Mode {
        public PointerMode(int value) {
            super(value);
        }
    }
}

/*
 * Abstract base for legend entries. Each starts with an empty name and is visible, and subclasses
 * decide what counts as having no data through isEmpty.
 */
package com.alvero.ak.counters;

import org.jetbrains.annotations.NotNull;

/**
 * An item with a name and a visibility flag.
 */
public abstract class LegendItem {
    /**
     * A single shared zero-length array, so callers can return "no items" without allocating a new
     * array each time.
     */
    @NotNull public static final LegendItem[] EMPTY = new LegendItem[0];

    @NotNull private String myName = "";
    private boolean visible = true;

    @NotNull
    public final String getName() {
        String myName = this.myName;
        if (myName == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return myName;
    }

    public final void setName(@NotNull String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        myName = name;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Whether the item contains no data.
     */
    public abstract boolean isEmpty();
}

/*
 * Base for items that have a name, can be hidden and say whether they have children. A new item
 * starts with an empty name and shown.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;

public abstract class Item {

    public static final @NotNull Item[] EMPTY = new Item[0];

    private @NotNull String myName = "";
    private boolean shown = true;

    public final @NotNull String getName() {
        return myName;
    }

    public final void setName(@NotNull String name) {
        myName = name;
    }

    public final boolean isVisible() {
        return shown;
    }

    public final void setVisible(boolean shown) {
        this.shown = shown;
    }

    public abstract boolean hasChildren();
}

package com.alvero.tree.model;

import org.jetbrains.annotations.NotNull;

/**
 * How a column's width follows its content. A shrinkable column does not keep its content width as
 * a minimum, so the layout may make it narrower than its widest cell.
 */
public record NodeSorter(boolean shrinkable, boolean compact) {
    /**
     * Neither shrinkable nor compact, so the column keeps its content width as a minimum.
     */
    public static final @NotNull NodeSorter NONE = new NodeSorter(false, false);

    /**
     * The same as the record's shrinkable() accessor.
     */
    public boolean isShrinkable() {
        return shrinkable;
    }
}

/*
 * Immutable set of filter options: two three-state flags, hide and collapse, plus an integer
 * level. Every with, without and shift call returns a new instance with one field changed, so
 * calls chain from the no-argument constructor, as the HIDE, PARENT and GRANDPARENT presets do.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class FilterFlags {
    public static final FilterFlags HIDE = new FilterFlags().withHide();

    public static final FilterFlags PARENT = new FilterFlags().unshift(1);
    public static final FilterFlags GRANDPARENT = new FilterFlags().unshift(2);

    /**
     * Null means unspecified: then both isHideSet and isHideUnset return false; the same holds for
     * collapseFlag.
     */
    private final @Nullable Boolean hideFlag;
    private final @Nullable Boolean collapseFlag;
    private final int level;

    public FilterFlags() {
        this(null, null, 0);
    }

    private FilterFlags(@Nullable Boolean hideFlag, @Nullable Boolean collapseFlag, int level) {
        this.hideFlag = hideFlag;
        this.collapseFlag = collapseFlag;
        this.level = level;
    }

    boolean isHideSet() {
        return Boolean.TRUE.equals(hideFlag);
    }

    boolean isCollapseSet() {
        return Boolean.TRUE.equals(collapseFlag);
    }

    boolean isHideUnset() {
        return Boolean.FALSE.equals(hideFlag);
    }

    boolean isCollapseUnset() {
        return Boolean.FALSE.equals(collapseFlag);
    }

    int getLevel() {
        return level;
    }

    @NotNull
    public FilterFlags withHide() {
        return new FilterFlags(Boolean.TRUE, collapseFlag, level);
    }

    @NotNull
    public FilterFlags withoutHide() {
        return new FilterFlags(Boolean.FALSE, collapseFlag, level);
    }

    @NotNull
    public FilterFlags withCollapse() {
        return new FilterFlags(hideFlag, Boolean.TRUE, level);
    }

    @NotNull
    public FilterFlags withoutCollapse() {
        return new FilterFlags(hideFlag, Boolean.FALSE, level);
    }

    /**
     * Adds delta to level with plain int arithmetic; e.g. PARENT has level -1, so PARENT.shift(3)
     * has level 2.
     */
    @NotNull
    public FilterFlags shift(int delta) {
        return new FilterFlags(hideFlag, collapseFlag, level + delta);
    }

    @NotNull
    public FilterFlags unshift(int delta) {
        return shift(-delta);
    }
}

/*
 * Holds per-column settings created through create() and changed with chained setters. The maximum
 * item count defaults to 5 and the node filter to MathUtils.acceptAll(). Both setters store their
 * argument as given, without range checks.
 */
package com.alvero.tree.model;

import com.alvero.util2.MathUtils;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class ColumnConfig<ElementType> {

    @NotNull
    public static <T> ColumnConfig<T> create() {
        return new ColumnConfig<>();
    }

    private int maxItems = 5;
    @NotNull
    private Predicate<TreeNode<ElementType>> filter = MathUtils.acceptAll();

    private ColumnConfig() {
    }

    public int getMaxItems() {
        return maxItems;
    }

    @NotNull
    public ColumnConfig<ElementType> setMaxItems(int maxItems) {
        this.maxItems = maxItems;
        return this;
    }

    @NotNull
    public Predicate<TreeNode<ElementType>> getFilter() {
        return filter;
    }

    @NotNull
    public ColumnConfig<ElementType> setFilter(@NotNull Predicate<TreeNode<ElementType>> filter) {
        this.filter = filter;
        return this;
    }
}

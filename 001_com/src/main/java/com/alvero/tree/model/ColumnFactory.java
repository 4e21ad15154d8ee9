/*
 * Holds a column's sort direction and filtered flag and hands out the matching comparator. That is
 * the ascending comparator, its reverse, or no ordering for any other SortOrder. Factories start
 * ascending and unfiltered. The setters return this so calls chain, as in
 * descending(c).setFiltered(true).
 */
package com.alvero.tree.model;

import com.alvero.ae.tree.SortOrder;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class ColumnFactory<ElementType> {

    @NotNull
    private final Comparator<? super ElementType> ascComparator;
    @NotNull
    private final Comparator<? super ElementType> reversedComparator;
    @NotNull
    private SortOrder         order = SortOrder.ASC;
    private boolean           filtered;

    @NotNull
    public static <T> ColumnFactory<T> forComparator(@NotNull Comparator<? super T> comparator) {
        return new ColumnFactory<>(comparator);
    }

    public static <T> ColumnFactory<T> descending(@NotNull Comparator<? super T> comparator) {
        return new ColumnFactory<T>(comparator).setOrder(SortOrder.DESC);
    }

    public static <T> ColumnFactory<T> ascending(@NotNull Comparator<? super T> comparator) {
        return new ColumnFactory<T>(comparator).setOrder(SortOrder.ASC);
    }

    private ColumnFactory(@NotNull Comparator<? super ElementType> ascComparator) {
        this.ascComparator = ascComparator;
        // Reversed once here, so getComparator returns the same instance for DESC on each call.
        reversedComparator = ascComparator.reversed();
    }

    @NotNull
    public SortOrder getOrder() {
        return order;
    }

    @NotNull
    public ColumnFactory<ElementType> setOrder(@NotNull SortOrder order) {
        this.order = order;
        return this;
    }

    /**
     * Same effect as toggleOrder, and it has no effect on unsorted columns either.
     */
    public void reverseSort() { toggleOrder(); }

    public SortOrder getSortOrder() { return getOrder(); }

    /**
     * Only ASC and DESC swap, so any other order, such as UNSORTED, is left as it is.
     */
    public void toggleOrder() {
        SortOrder current = getOrder();
        if (current == SortOrder.ASC) {
            setOrder(SortOrder.DESC);
        } else if (current == SortOrder.DESC) {
            setOrder(SortOrder.ASC);
        }
    }

    @NotNull
    public Comparator<? super ElementType> getComparator() {
        return switch (getOrder()) {
            case ASC -> ascComparator;
            case DESC -> reversedComparator;
            // Any SortOrder other than ASC or DESC falls back to MathUtils.noOrder().
            default -> MathUtils.noOrder();
        };
    }

    public boolean isFiltered() {
        return filtered;
    }

    /**
     * Only stores the flag; nothing in this class reads it when building the comparator.
     */
    @NotNull
    public ColumnFactory<ElementType> setFiltered(boolean filtered) {
        this.filtered = filtered;
        return this;
    }
}

package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.tree.AbstractListModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Predicate;

/**
 * Element model over a list model: children are the visible children that pass the filter, in
 * model order or sorted by the comparator when one is set.
 */
public final class FilteredSortedList<ElementType> extends ElementModel<ElementType> {

    @NotNull
    private final AbstractListModel<ElementType> items;

    @NotNull
    private final WeightFunction<ElementType> weigher;

    /**
     * Null until setComparator is called; while null, children keep the list model's order.
     */
    @Nullable
    private Comparator<ElementType> comparator;

    @NotNull
    private final Predicate<ElementType> filter;

    /**
     * Shared by every call that finds no visible children, so callers must not add to the returned
     * list.
     */
    @NotNull
    private final ArrayList<ElementType> emptyResult = new ArrayList<>(0);

    public FilteredSortedList(@NotNull AbstractListModel<ElementType> items,
                    @NotNull WeightFunction<ElementType> weigher,
                    @NotNull Predicate<ElementType> filter) {
        this.items = items;
        this.weigher = weigher;
        this.filter = filter;

        // any change of the underlying model refreshes this one
        AbstractListModel.TreeListener<ElementType> treeListener = new AbstractListModel.TreeListener<ElementType>() {
            @Override
            public void onElementAdded(@NotNull AbstractListModel<ElementType> list, @NotNull ElementType element) {
                notifyListeners();
            }

            @Override
            public void afterChange(@NotNull AbstractListModel<ElementType> list, @NotNull AbstractListModel.ChangeType changeType) {
                notifyListeners();
            }
        };
        // Any added element or change in the list model notifies this model's listeners.
        items.perform(treeListener);
    }

    /**
     * Listeners are not notified here; the new order shows on the next childrenOf call.
     */
    public void setComparator(@NotNull Comparator<ElementType> comparator) {
        this.comparator = comparator;
    }

    @NotNull
    @Override
    public ArrayList<? extends ElementType> childrenOf(@Nullable ElementType parent) {
        // The list model hands back an untyped array, taken as ElementType[] without a check.
        @SuppressWarnings("unchecked")
        ElementType[] children = items.getVisibleChildren(parent);
        // With no visible children the filter is never consulted.
        if (children.length == 0) {
            return emptyResult;
        } else {
            // Sized for all children, so it can hold more capacity than the filtered result needs.
            ArrayList<ElementType> result = new ArrayList<>(children.length);
            for (int i = 0; i < children.length; i++) {
                ElementType child = children[i];
                // Children that fail the filter are dropped. If none pass, a new empty list comes
                // back, not the shared emptyResult.
                if (filter.test(child))
                    result.add(child);
            }
            // A null comparator keeps the model order. A single child is never sorted.
            if (comparator != null && children.length > 1) {
                result.sort(comparator);
            }
            return result;
        }
    }

    @Override
    public long getWeight(@NotNull ElementType element) {
        // The weight comes from the weigher alone; filtering and sorting play no part in it.
        return weigher.getWeight(element);
    }

    @NotNull
    @Override
    public Object keyOf(@NotNull ElementType item) {
        // The key comes from the list model's wrapper, not the element itself.
        Object key = items.wrapElement(item);
        return key;
    }
}

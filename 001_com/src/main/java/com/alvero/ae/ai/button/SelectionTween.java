/*
 * Picks one item from a list according to progress, for stepping through a fixed set of values.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.List;

public class SelectionTween<Type> implements AnimationListener {

    @NotNull
    private final List<? extends Type> items;
    @NotNull
    private Type current;

    public SelectionTween(@NotNull List<? extends Type> items) {
        // An empty list is rejected, so there is always an item to return.
        this.items = Preconditions2.requireNonEmpty(items);
        current = items.getFirst();
    }

    @NotNull
    public Type getSelected() {
        return current;
    }

    @Override
    public void setProgress(double progress) {
        // Truncation means the last item is reached only at progress 1. With three items, 0.99
        // gives index 1 and 1.0 gives index 2.
        int index = (int) ((items.size() - 1) * progress);
        current = items.get(index);
    }
}

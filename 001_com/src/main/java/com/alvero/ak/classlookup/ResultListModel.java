/*
 * An ArrayList-backed Swing list model that the completion popup clears and refills as a whole on
 * each refresh, firing one interval event per change.
 */
package com.alvero.ak.classlookup;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.NotNull;

/**
 * Result model for {@link CompletionPopup}.
 */
public class ResultListModel<E> extends AbstractListModel<E> {

    private final ArrayList<E> items = new ArrayList<E>();

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public E getElementAt(final int index) {
        return items.get(index);
    }

    public int indexOf(final E item) {
        return items.indexOf(item);
    }

    public void addAll(@NotNull final E[] values) {
        // Empty input fires nothing, since the interval would end before it starts.
        if (values.length == 0) return;
        final int index0 = items.size();
        Collections.addAll(items, values);
        // Appending 2 items to 3 fires an interval of 3..4.
        fireIntervalAdded(this, index0, index0 + values.length - 1);
    }

    public void clear() {
        final int size = items.size();
        // An already empty model fires no removal event.
        if (size == 0) return;
        items.clear();
        fireIntervalRemoved(this, 0, size - 1);
    }
}

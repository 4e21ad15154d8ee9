/*
 * List model backed by an ArrayList that grows only by appending whole arrays and shrinks only by
 * clearing everything. Each change fires one interval event so attached lists repaint, and indexOf
 * compares by equals.
 */
package com.alvero.ui.lookup;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractListModel;

public class ItemListModel<E> extends AbstractListModel<E> {

    private final ArrayList<E> items = new ArrayList<>();

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public E getElementAt(int index) {
        return items.get(index);
    }

    public int indexOf(E element) {
        return items.indexOf(element);
    }

    public void addAll(@NotNull E[] elements) {
        if (elements == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (elements.length == 0) {
            return;
        }
        // New items start at the old size, so adding 2 items to a model holding 3 reports the
        // added interval 3 to 4.
        int first = items.size();
        Collections.addAll(items, elements);
        // The interval end index is inclusive
        fireIntervalAdded(this, first, first + elements.length - 1);
    }

    public void clear() {
        int size = items.size();
        if (size == 0) {
            return;
        }
        items.clear();
        // Reports the whole former range, so a size of 4 gives 0 to 3; an empty model fires
        // nothing.
        fireIntervalRemoved(this, 0, size - 1);
    }
}

/*
 * Swing list model backed by an ArrayList, filled in batches and emptied all at once, firing
 * inclusive index-range events so attached lists repaint.
 */
package com.alvero.ae.classlookup;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractListModel;

public class ItemListModel<E> extends AbstractListModel<E> {
    private final ArrayList<E> items = new ArrayList<E>();

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public E getElementAt(int index) {
        return items.get(index);
    }

    public int indexOf(E item) {
        return items.indexOf(item);
    }

    /**
     * Adding 2 items to a model of 3 fires the interval 3..4. An empty array returns early because
     * it would give an end index below the start.
     */
    public void addItems(@NotNull E[] newItems) {
        if (newItems.length == 0) return;
        int size = items.size();
        Collections.addAll(items, newItems);
        fireIntervalAdded(this, size, size + newItems.length - 1);
    }

    /**
     * An empty model fires nothing, because the range 0..-1 is not valid.
     */
    public void clear() {
        int size = items.size();
        if (size == 0) return;
        items.clear();
        fireIntervalRemoved(this, 0, size - 1);
    }
}

/*
 * Keeps up to capacity values of any type with the highest long scores. add appends lazily, and
 * trim sorts by descending score and cuts the list back. trim runs when the list reaches trimSize
 * and before size or iteration. Iteration yields only the values, in descending score order.
 */
package com.alvero.support;

import com.alvero.annotations.Nonnull;

import java.util.ArrayList;
import java.util.Iterator;

public final class TopValues<E> implements Iterable<E> {
    private final ArrayList<Entry<E>> items = new ArrayList<>();
    private final int capacity;
    private final int trimSize;

    private boolean dirty;
    private long threshold = Long.MAX_VALUE;

    public TopValues(int capacity) {
        this.capacity = capacity;
        // With capacity 0 nothing is ever stored, because threshold stays Long.MAX_VALUE and every
        // score is at most that.
        this.trimSize = Utils.scaleAndClamp(capacity, 4, 1);
    }

    public void add(E value, long score) {
        if (items.size() < capacity) {
            items.add(new Entry<E>(value, score));
            dirty = true;
            if (score < threshold) {
                threshold = score;
            }
            return;
        }
        // Once the list is full, only scores strictly above threshold get in; threshold is the
        // lowest score kept after the last trim, or the lowest seen while filling.
        if (score <= threshold) {
            return;
        }

        items.add(new Entry<E>(value, score));
        dirty = true;
        // Cutting back in batches keeps add cheap, since each trim costs a sort and runs only when
        // the list reaches trimSize.
        if (items.size() >= trimSize) {
            trim();
        }
    }

    public int size() {
        trim();
        return items.size();
    }

    @Override
    @Nonnull
    public Iterator<E> iterator() {
        trim();
        return new ValueIterator();
    }

    private void trim() {
        if (!dirty) {
            return;
        }

        //sort in reverse order
        items.sort((e1, e2) -> -Long.compare(e1.score, e2.score));
        if (items.size() > capacity) {
            items.subList(capacity, items.size()).clear();
            // The list is sorted descending and cut to capacity, so its last entry holds the
            // smallest score still kept.
            threshold = items.get(items.size() - 1).score;
        }
        dirty = false;
    }

    public int getRawSize() {
        return items.size();
    }

    public long getThreshold() {
        return threshold;
    }

    public int getTrimSize() {
        return trimSize;
    }

    private static final class Entry<E> {
        final E value;
        final long score;

        public Entry(E value, long score) {
            this.value = value;
            this.score = score;
        }
    }

    private class ValueIterator implements Iterator<E> {
        private final Iterator<Entry<E>> iterator;

        private ValueIterator() {
            iterator = items.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public E next() {
            // Only the value is returned; scores are not exposed through iteration.
            return iterator.next().value;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}

/*
 * Keeps the entries with the highest scores, up to capacity, out of a stream of int values added
 * with long scores. add appends cheaply and lets the list grow past capacity. trim sorts by
 * descending score and cuts the list back, and it runs when the list reaches trimSize and before
 * size or iterator answer. Once the list is full, threshold holds the lowest score still kept, so
 * lower scores are rejected at once.
 */
package com.alvero.support;

import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;
import java.util.Iterator;

public final class IntTopValues implements Iterable<IntTopValues.IntEntry> {
    private final ArrayList<IntEntry> items;
    private final int capacity;
    private final int trimSize;

    private boolean dirty;
    /**
     * Long.MAX_VALUE until the first add; while filling it tracks the lowest score seen, and after
     * each trim that cuts it becomes the score of the last kept entry.
     */
    private long threshold = Long.MAX_VALUE;

    public IntTopValues(int capacity) {
        items = new ArrayList<>();
        this.capacity = Preconditions2.requirePositive(capacity);
        // The list may grow to at least 10240 entries before add forces a trim, whatever the
        // capacity.
        this.trimSize = Math.max(Utils.scaleAndClamp(capacity, 4, 1), 10240);
    }

    public void add(int value, long score) {
        if (items.size() < capacity) {
            items.add(new IntEntry(value, score));
            dirty = true;
            if (score < threshold) {
                threshold = score;
            }
            return;
        }
        // Ties with threshold are dropped: with capacity 2 and kept scores 9 and 5, a score of 5
        // is ignored, while a 6 is appended and waits for the next trim.
        if (score <= threshold) {
            return;
        }

        items.add(new IntEntry(value, score));
        dirty = true;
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
    public Iterator<IntEntry> iterator() {
        trim();
        return new IntEntryIterator();
    }

    private void trim() {
        if (!dirty) {
            return;
        }
        // Sorts by descending score; List.sort is stable, so among equal scores earlier adds stay
        // first.
        items.sort((e1, e2) -> -Long.compare(e1.score, e2.score));
        if (items.size() > capacity) {
            items.subList(capacity, items.size()).clear();
            // After the cut the list holds exactly capacity entries in descending order, so the
            // last one has the lowest kept score.
            threshold = items.getLast().score;
        }
        dirty = false;
    }

    /**
     * Counts entries without trimming first, so the result can exceed capacity.
     */
    public int getRawSize() {
        return items.size();
    }

    public long getThreshold() {
        return threshold;
    }

    public int getTrimSize() {
        return trimSize;
    }

    public static final class IntEntry {
        public final int value;
        public final long score;

        public IntEntry(int value, long score) {
            this.value = value;
            this.score = score;
        }
    }

    private class IntEntryIterator implements Iterator<IntEntry> {
        private final Iterator<IntEntry> iterator;

        private IntEntryIterator() {
            iterator = items.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public IntEntry next() {
            return iterator.next();
        }

        @Override
        public void remove() {
            // Removal is refused so that entries leave only through trim.
            throw new UnsupportedOperationException();
        }
    }
}

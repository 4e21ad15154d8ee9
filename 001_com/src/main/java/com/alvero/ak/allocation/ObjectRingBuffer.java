/*
 * Stores objects under non-negative int indices in 1024-slot pages that are created only when a
 * slot on them is first written, so gaps cost a null page reference. copy() shares the page arrays
 * and marks every page unowned in both buffers, after which put copies a page before changing it;
 * this keeps each buffer's writes invisible to the other. The page table grows on demand by at
 * least half its length. Entries are read by index, by forEachEntry over every non-null slot of
 * every page, or by an iterator that scans indices below the highest put index plus one.
 */
package com.alvero.ak.allocation;

import com.alvero.util2.Checks;
import com.alvero.util2.IndexedEntry;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Sparse int-indexed array of objects kept in fixed-size pages. A copy shares pages until one of them is written. */
public final class ObjectRingBuffer<Type> implements Iterable<IndexedEntry<Type>> {

    /**
     * Receives the index and value of each non-null slot in forEachEntry.
     */
    public interface IndexVisitor<Type> {
        void accept(int idx, Type object);
    }

    /**
     * Low ten bits of an index select the slot within its page; the remaining bits select the
     * page.
     */
    public static final int PAGE_MASK = 1023;

    private static final int PAGE_SIZE = 1024;
    private static final int PAGE_SHIFT = 10;

    /** Entries [n*PAGE_SIZE, (n+1)*PAGE_SIZE) are stored in pages[n]; a page may be null */
    @NotNull private Object[][] pages;
    /** Pages that may be written in place; the others may be shared with a copy */
    @NotNull private boolean[] ownedPages;
    private int mySize;  // max index put + 1

    private ObjectRingBuffer(@NotNull Object[][] pages, @NotNull boolean[] ownedPages, int size) {
        this.pages = pages;
        this.ownedPages = ownedPages;
        this.mySize = size;
    }

    /** Creates an empty buffer with capacity {@link #PAGE_SIZE}. */
    @NotNull
    public static <Type> ObjectRingBuffer<Type> create() {
        return withCapacity(PAGE_SIZE);
    }

    /**
     * Creates an empty buffer whose page table covers at least {@code capacity} indices, rounded up to whole pages.
     */
    public static <Type> ObjectRingBuffer<Type> withCapacity(int capacity) {
        if (capacity <= 0) Checks.fail();
        int pageCount = ((capacity - 1) >> PAGE_SHIFT) + 1;
        boolean[] ownedPages = new boolean[pageCount];
        Object[][] pages = new Object[pageCount][];
        return new ObjectRingBuffer<Type>(pages, ownedPages, 0);
    }

    @NotNull
    public ObjectRingBuffer<Type> copy() {
        boolean[] ownedPages = new boolean[this.ownedPages.length];
        Object[][] pages = new Object[this.pages.length][];
        System.arraycopy(this.pages, 0, pages, 0, this.pages.length);
        Arrays.fill(this.ownedPages, false);
        return new ObjectRingBuffer<Type>(pages, ownedPages, mySize);
    }

    /**
     * Swaps in a fresh one-page table instead of nulling slots, so pages still shared with copies
     * are left unchanged.
     */
    public void clear() {
        ObjectRingBuffer<Type> newEmpty = create();
        this.pages = newEmpty.pages;
        this.ownedPages = newEmpty.ownedPages;
        this.mySize = 0;
    }

    @Nullable
    public Type getOrNull(int idx) {
        if (idx < 0) throw new IndexOutOfBoundsException("idx=" + idx);
        int page = idx >> PAGE_SHIFT;
        if (page >= pages.length) return null;
        Object[] values = pages[page];
        int offset = idx & PAGE_MASK;
        //noinspection unchecked
        return values == null ? null : (Type) values[offset];
    }

    @NotNull
    public Type getOrThrow(int idx) {
        Type value = getOrNull(idx);
        if (value == null) throw new NullPointerException("idx=" + idx);
        return value;
    }

    // Names under which the graph tables call the three members above.
    @Nullable public Type get(int idx) { return getOrNull(idx); }

    @NotNull public Type getNotNull(int idx) { return getOrThrow(idx); }

    public void set(int idx, @Nullable Type value) { put(idx, value); }

    /**
     * For example, index 2500 lands on page 2 at offset 452; with a one-page table, index 5000
     * grows it to max(5, 1) = 5 pages.
     */
    public void put(int idx, @Nullable Type value) {
        if (idx < 0) throw new IndexOutOfBoundsException("idx=" + idx);
        int pageIdx = idx >> PAGE_SHIFT;
        int offset = idx & PAGE_MASK;
        if (pageIdx >= pages.length) {
            int newLength = Math.max(pageIdx + 1, pages.length * 3 / 2);
            pages = Arrays.copyOf(pages, newLength);
            ownedPages = Arrays.copyOf(ownedPages, newLength);
        }
        Object[] values;
        // An owned page must already exist, since ownership is only granted together with a page
        // this buffer created.
        if (ownedPages[pageIdx]) {
            values = pages[pageIdx];
            if (values == null) Checks.fail();
        } else {
            // Unowned pages, shared or absent, are replaced by a private copy before the write, so
            // a copy never sees this change.
            values = new Object[PAGE_SIZE];
            Object[] previous = pages[pageIdx];
            if (previous != null) {
                System.arraycopy(previous, 0, values, 0, previous.length);
            }
            pages[pageIdx] = values;
            ownedPages[pageIdx] = true;
        }
        values[offset] = value;
        // The size only grows; writing null to the highest index does not shrink it.
        mySize = Math.max(mySize, idx + 1);
    }

    public int pageCount() {
        return pages.length;
    }

    /** Returns the highest index put so far plus one, or 0 for an empty buffer. Not to be used as a collection size. */
    public int getSize() {
        return mySize;
    }

    /**
     * Visits slots in index order and skips null ones; the offset also advances for null pages so
     * indices stay aligned with their pages.
     */
    public void forEachEntry(@NotNull IndexVisitor<Type> visitor) {
        int offset = 0;
        for (Object[] page : pages) {
            if (page != null) {
                for (int i = 0; i < page.length; i++) {
                    Object value = page[i];
                    if (value != null) {
                        //noinspection unchecked
                        visitor.accept(offset + i, (Type) value);
                    }
                }
            }
            offset += PAGE_SIZE;
        }
    }

    @Override
    @NotNull
    public Iterator<IndexedEntry<Type>> iterator() {
        return new EntryIterator();
    }

    /**
     * The iterator returns itself as the entry, so a value obtained from an earlier next() changes
     * with each later call.
     */
    private final class EntryIterator implements IndexedEntry<Type>, Iterator {

        /**
         * Index that seekNextNonNull looks at next; after moveNext it points past the entry just
         * returned.
         */
        private int cursor = 0;
        private int lastIndex;

        // next from cursor
        private Type next;
        private Type current;

        private void seekNextNonNull() {
            // Scans one index at a time up to the size, so long runs of empty slots are walked
            // slot by slot.
            while (cursor < mySize) {
                next = getOrNull(cursor);
                if (next != null) return;
                cursor++;
            }
            next = null;
        }

        @Override
        public boolean hasNext() {
            if (next == null) seekNextNonNull();
            return next != null;
        }

        @NotNull
        public IndexedEntry<Type> moveNext() {
            // Looks ahead after taking the current entry, so hasNext is answered from the next
            // field without a further scan.
            if (!hasNext()) throw new NoSuchElementException();
            current = next;
            lastIndex = cursor++;
            seekNextNonNull();
            return this;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int size() {
            return lastIndex;
        }

        @NotNull
        @Override
        public Type get() {
            return current;
        }

        @NotNull
        @Override
        public Object next() {
            IndexedEntry<Type> entry = moveNext();
            return entry;
        }
    }
}

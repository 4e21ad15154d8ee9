/*
 * Keeps a set of integer ids as bits in an int array taken from an IntArrayPool, one bit per id in
 * [lowBound, capacity). The buffer goes back to the pool once the last reference is released, or
 * otherwise when a Cleaner finds the marker unreachable. Mutating methods reset the cached
 * cardinality to -1 or set it to a known value. Steps that can leave bits outside the bounds end
 * with clearOutOfBounds, so counting, equality and whole-word set operations can rely on those
 * bits being zero. Set operations need both markers to have the same bounds, and BitMarkerIterator
 * walks the set bits in ascending order.
 */
package com.alvero.core.snapshot;

import com.alvero.util2.Cleaners;
import com.alvero.support.SystemProperties;
import com.alvero.util2.log.Log;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class BitMarker<MarkerType extends BitMarker<?>> implements AutoCloseable
{
    public static final boolean DEBUG = false;
    @NotNull private final IntArrayPool pool;
    /**
     * Backing buffer from the pool; it may be longer than capacity needs, and only the first
     * wordCount() words hold live bits.
     */
    @NotNull private final int[] words;
    private int lowBound;
    private int capacity;
    /**
     * Number of set bits, or -1 when cardinality() must recount.
     */
    private int cachedCardinality;
    /**
     * Package-private; BitMarkerIterator copies it when created.
     */
    int tag;
    /**
     * Starts at 1 for the creator; the buffer goes back to the pool when it drops to 0.
     */
    @NotNull private final AtomicInteger refCount = new AtomicInteger(1);

    /**
     * Capacity is the exclusive upper bound of object IDs available for marking.
     */
    public BitMarker(@NotNull final IntArrayPool pool, final int lowBound, final int capacity) {
        this.pool = pool;
        // The pool returns a zero-filled buffer of at least capacity bits, so a new marker starts
        // empty.
        final int[] words = pool.obtain(capacity);

        this.words = words;
        setBounds(lowBound, capacity);
        // The cleanup action captures only the counter and the array, not this, so it does not
        // keep the marker reachable; it returns the buffer only if no releaseRef call already
        // brought the count to zero.
        final AtomicInteger count = refCount;

        Cleaners.getCleaner().register(this, () -> {
            if ((count.get() > 0)) {
                pool.release(words);
                if (SystemProperties.isDebugEnabled()) {
                    Log.trace("Marker was auto-released; bytes=" + (words.length * 4L) + "; refCnt=" + count);
                }
            }
        });
    }

    @NotNull
    public IntArrayPool getPool() {
        return pool;
    }

    @NotNull
    public int[] getWords() { return words; }

    public int getLowBound() { return lowBound; }

    public int getCapacity() { return capacity; }

    public int getMaxCapacity() { return words.length * 32; }

    /**
     * Words needed for ids below capacity, rounded up and at least one: capacity 70 gives 2 + 1 =
     * 3 words, capacity 0 gives 1.
     */
    public int wordCount() { return Math.max((capacity / 32) + ((capacity % 32) > 0 ? 1 : 0), 1); }

    public void setBounds(final int lowBound, final int capacity) {
        // Throws IndexOutOfBoundsException unless 0 <= lowBound <= capacity <= the bits the buffer
        // holds.
        if ((lowBound < 0) || (lowBound > capacity) || (capacity > getMaxCapacity())) {
            throw new IndexOutOfBoundsException("Wrong bounds" + "; lowBound=" + lowBound
                    + "; capacity=" + capacity + "; maxCapacity=" + getMaxCapacity());
        }
        cachedCardinality = -1;
        this.lowBound = lowBound;
        this.capacity = capacity;
        // Zeroes bits left below the new lowBound or from the new capacity to the end of the last
        // used word.
        clearOutOfBounds();
    }

    public int cardinality() {
        // Counts set bits over the used words only and caches the sum until the next change.
        if (cachedCardinality < 0) {
            int sum = 0;

            for (int i = 0, n = wordCount(); i < n; i++) {
                sum += Integer.bitCount(words[i]);
            }
            cachedCardinality = sum;
        }
        return cachedCardinality;
    }

    public boolean isEmpty() { return (cardinality() == 0); }

    public void assertEmpty() {
        if (!isEmpty()) {
            throw new AssertionError();
        }
    }

    public void assertNotEmpty() {
        if (isEmpty()) {
            throw new AssertionError();
        }
    }

    public boolean isMarked(final int id) {
        if ((id < lowBound) || (id >= capacity)) {
            throw new IndexOutOfBoundsException(
                    "Wrong index=" + id + "; capacity=" + capacity + "; maxCapacity=" + getMaxCapacity());
        }

        // id >> 5 picks the word and id & 31 the bit in it: id 37 reads bit 5 of word 1.
        return (words[id >> 5] & (1 << (id & 31))) != 0;
    }

    public final boolean isMarkedSafe(final int id) {
        // Unlike isMarked, an id outside [lowBound, capacity) gives false instead of an exception.
        if ((id < lowBound) || (id >= capacity)) { return false; }

        return (words[id >> 5] & (1 << (id & 31))) != 0;
    }

    public void mark(final int id) {
        if ((id < lowBound) || (id >= capacity)) {
            throw new IndexOutOfBoundsException(
                    "Wrong index=" + id + "; capacity=" + capacity + "; maxCapacity=" + getMaxCapacity());
        }
        cachedCardinality = -1;
        words[id >> 5] |= (1 << (id & 31));
    }

    public void markIfInRange(final int id) {
        if ((lowBound <= id) && (id < capacity)) {
            mark(id);
        }
    }

    public void markAll(@NotNull final int[] ids) {
        for (final int id : ids) {
            mark(id);
        }
    }

    public void markAllIfInRange(@NotNull final int[] ids) {
        for (final int id : ids) {
            markIfInRange(id);
        }
    }

    public void unmark(final int id) {
        if ((id < lowBound) || (id >= capacity)) {
            throw new IndexOutOfBoundsException(
                    "Wrong index=" + id + "; capacity=" + capacity + "; maxCapacity=" + getMaxCapacity());
        }
        cachedCardinality = -1;
        words[id >> 5] &= ~(1 << (id & 31));
    }

    public void clear() {
        // A known count of 0 means every used word is already zero.
        if (cachedCardinality == 0) { return; }

        cachedCardinality = 0;
        Arrays.fill(words, 0, wordCount(), 0);
    }

    private void clearBit(final int i) { words[i >> 5] &= ~(1 << (i & 31));}

    private void clearOutOfBounds() {
        // Example: lowBound 1 and capacity 70 clear bit 0 and bits 70 to 95 of the third word.
        for (int i = 0; i < lowBound; i++) {
            clearBit(i);
        }

        final int endBit = capacity;

        for (int i = endBit, n = wordCount() * 32; i < n; i++) {
            clearBit(i);
        }
    }

    public boolean isFull() {
        // Full means every id in [lowBound, capacity) is marked; this relies on out-of-range bits
        // being zero.
        return cardinality() == (capacity - lowBound);
    }

    public void fillAll() {
        // Zeroing then inverting sets every bit of the used words, and invert's clearOutOfBounds
        // trims that back to [lowBound, capacity).
        clear();
        invert();
    }

    public void intersect(@NotNull final BitMarker<MarkerType> other) {
        if (other == this) { return; }
        checkCompatible(other);
        // An empty set stays empty whatever other holds, so the loop is skipped.
        if (cachedCardinality == 0) { return; }

        cachedCardinality = -1;

        for (int i = 0, n = wordCount(); i < n; i++) {
            words[i] &= other.words[i];
        }
    }

    public void union(@NotNull final BitMarker<MarkerType> other) {
        if (other == this) { return; }

        checkCompatible(other);
        cachedCardinality = -1;

        // No trimming is needed here, since both operands already have zero bits outside the
        // shared bounds.
        for (int i = 0, n = wordCount(); i < n; i++) {
            words[i] |= other.words[i];
        }
    }

    public void subtract(@NotNull final BitMarker<MarkerType> other) {
        checkCompatible(other);
        cachedCardinality = -1;

        for (int i = 0, n = wordCount(); i < n; i++) {
            words[i] &= ~other.words[i];
        }

        // keep bits outside [lowBound, capacity) cleared
        clearOutOfBounds();
    }

    public void invert() {
        cachedCardinality = -1;

        for (int i = 0, n = wordCount(); i < n; i++) {
            words[i] = ~words[i];
        }

        // Inverting turns the zero bits outside the bounds into ones, so they must be cleared
        // again.
        clearOutOfBounds();
    }

    public void assignComplement(@NotNull final BitMarker<MarkerType> other) {
        checkCompatible(other);
        cachedCardinality = -1;

        for (int i = 0, n = wordCount(); i < n; i++) {
            words[i] = ~other.words[i];
        }

        clearOutOfBounds();
    }

    public void copyFrom(@NotNull final BitMarker<MarkerType> other) {
        if (other == this) { return; }

        checkCompatible(other);
        // Equal bounds mean equal wordCount, so copying that many words plus the other's cached
        // count gives an identical set.
        cachedCardinality = other.cachedCardinality;
        System.arraycopy(other.words, 0, words, 0, wordCount());
    }

    public BitMarkerIterator iterator() { return new BitMarkerIterator(this); }

    public BitMarkerIterator markerIterator() { return iterator(); }

    /**
     * Returns the smallest marked id; on an empty marker next() finds nothing and current()
     * returns Integer.MIN_VALUE.
     */
    public int first() {
        final BitMarkerIterator iter = iterator();

        iter.next();

        return iter.current();
    }

    public void validate() {
        // For use after the words were written directly through getWords(): forces a recount and
        // clears stray bits outside the bounds.
        cachedCardinality = -1;
        clearOutOfBounds();
    }

    public int[] toArray() {
        final int[] result = new int[cardinality()];
        int idx = 0;

        // Ids come out in ascending order, one per set bit counted by cardinality().
        for (final BitMarkerIterator it = iterator(); it.next(); ) {
            result[idx++] = it.current();
        }

        return result;
    }

    private void checkCompatible(@NotNull final BitMarker<MarkerType> other) {
        // Only bounds are compared; buffers of different lengths still work because every loop
        // stops at wordCount().
        if ((lowBound != other.lowBound) || (capacity != other.capacity)) {
            throw new IllegalArgumentException("Bounds mismatch" + "; lowBound1=" + lowBound
                    + "; lowBound2=" + other.lowBound + "; capacity1=" + capacity + "; capacity2=" + other.capacity);
        }
    }

    // ###### memory management
    public int getRefCount() { return refCount.get(); }

    /** Every reference was released and the buffer went back to the pool. */
    public boolean isDisposed() { return refCount.get() <= 0; }

    public void retain() { refCount.incrementAndGet(); }

    public void releaseRef() {
        int cnt;

        // Compare-and-set loop, so concurrent releases each remove exactly one reference;
        // releasing at zero throws IllegalStateException.
        for (; ; ) {
            cnt = refCount.get();

            if (cnt <= 0) { throw new IllegalStateException("Cannot release marker; refCnt=" + refCount); }
            if (refCount.compareAndSet(cnt, cnt - 1)) { break; }
        }
        // the buffer goes back to the pool only when the last reference is released
        if (cnt == 1) {
            pool.release(words);
        }
    }

    @Override
    public final void close() { releaseRef(); }

    // ###### equals and hashCode
    @Override
    public boolean equals(final Object rawR) {
        if (this == rawR) { return true; }
        if (!(rawR instanceof BitMarker)) { return false; }

        final BitMarker<?> r = (BitMarker<?>) rawR;

        if ((lowBound != r.lowBound) || (capacity != r.capacity)) { return false; }

        // When both counts are cached and differ, the sets differ, so the word comparison is
        // skipped.
        if ((cachedCardinality >= 0) && (r.cachedCardinality >= 0) && (cachedCardinality != r.cachedCardinality)) {
            return false;
        }

        final int n = wordCount();

        // Only the used words are compared; the rest of either buffer may differ.
        return Arrays.equals(words, 0, n, r.words, 0, n);
    }

    @Override
    public int hashCode() {
        // Uses only capacity, which equal markers share, so it stays consistent with equals while
        // marks change.
        return 31 * capacity;
    }
}

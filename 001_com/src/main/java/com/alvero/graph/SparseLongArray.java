/*
 * Stores a sparse array of longs in fixed chunks of 1024 values that are allocated on first write;
 * index i lives in chunk i >> 10 at offset i & 1023, and anything never written reads as 0.
 * chunkUsed marks the chunks this instance owns; a non-null chunk it does not own is shared with a
 * copy and is duplicated before the first write to it. Size is one past the highest index ever
 * written, and only clear resets it.
 */
package com.alvero.graph;

import java.util.Arrays;

import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class SparseLongArray
{
    /**
     * CHUNK_SHIFT and CHUNK_MASK must match this size: 2^10 is 1024, and 1023 keeps the low ten
     * bits of an index.
     */
    private static final int CHUNK_SIZE = 1024;
    private static final int CHUNK_SHIFT = 10;
    public static final int CHUNK_MASK = 1023;
    @NotNull
    private long[][] chunks;
    /**
     * A false entry beside a non-null chunk means the chunk may be shared with another array and
     * must not be written in place.
     */
    @NotNull
    private boolean[] chunkUsed;
    private int mySize;

    private SparseLongArray(@NotNull final long[][] chunks, @NotNull final boolean[] chunkUsed, final int size) {
        if (chunks == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (chunkUsed == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        this.chunks = chunks;
        this.chunkUsed = chunkUsed;
        this.mySize = size;
    }

    @NotNull
    public static SparseLongArray createDefault() {
        // Room for 1024 values, which is a single chunk slot, still unallocated.
        final SparseLongArray result = withCapacity(1024);
        if (result == null)
            throw new IllegalStateException("Method must not return null");
        return result;
    }

    public static SparseLongArray withCapacity(final int capacity) {
        if (capacity <= 0)
            Checks.fail();
        // Rounds up: capacity 1024 gives 1 chunk slot and 1025 gives 2; only the outer array is
        // created, and the chunks stay null until written.
        final int chunkCount = (capacity - 1 >> CHUNK_SHIFT) + 1;
        final boolean[] used = new boolean[chunkCount];
        final long[][] newChunks = new long[chunkCount][];
        return new SparseLongArray(newChunks, used, 0);
    }

    // Shares the chunks with this array; the copy allocates its own chunk before the first write to it.
    @NotNull
    public SparseLongArray copy() {
        final boolean[] used = new boolean[this.chunkUsed.length];
        final long[][] sharedChunks = new long[this.chunks.length][];
        System.arraycopy(this.chunks, 0, sharedChunks, 0, this.chunks.length);
        // Clearing the source's flags as well makes it duplicate a chunk before its own next
        // write, so neither array writes into a chunk the other still reads.
        Arrays.fill(this.chunkUsed, false);
        return new SparseLongArray(sharedChunks, used, this.mySize);
    }

    public void clear() {
        // Fresh arrays are taken instead of zeroing chunks, so chunks shared with copies stay
        // untouched.
        final SparseLongArray empty = createDefault();
        this.chunks = empty.chunks;
        this.chunkUsed = empty.chunkUsed;
        this.mySize = 0;
    }

    public long getValue(final int idx) {
        if (idx < 0) {
            throw new IndexOutOfBoundsException("idx=" + idx);
        }
        final int chunkIndex = idx >> CHUNK_SHIFT;
        // Reads past the slots or from an unallocated chunk return 0 without growing anything.
        if (chunkIndex >= this.chunks.length)
            return 0L;
        final long[] chunk = this.chunks[chunkIndex];
        return (chunk != null) ? chunk[idx & CHUNK_MASK] : 0L;
    }

    public void setValue(final int idx, final long value) {
        if (idx < 0) {
            throw new IndexOutOfBoundsException("idx=" + idx);
        }
        final int chunkIndex = idx >> CHUNK_SHIFT;
        final int offset = idx & CHUNK_MASK;
        if (chunkIndex >= this.chunks.length) {
            // Grows by at least half: one slot and index 5000 (chunk 4) give 5 slots, while four
            // slots and index 4096 (chunk 4) give 6; new chunkUsed entries start false.
            final int newLength = Math.max(chunkIndex + 1, this.chunks.length * 3 / 2);
            this.chunks = Arrays.copyOf(this.chunks, newLength);
            this.chunkUsed = Arrays.copyOf(this.chunkUsed, newLength);
        }
        long[] chunk;
        if (this.chunkUsed[chunkIndex]) {
            chunk = this.chunks[chunkIndex];
            // An owned slot must hold a chunk; a null one goes to Checks.fail.
            if (chunk == null)
                Checks.fail();
        }
        else {
            // The shared contents, if any, are copied into a private chunk, which is then marked
            // as owned.
            chunk = new long[CHUNK_SIZE];
            final long[] sharedChunk = this.chunks[chunkIndex];
            if (sharedChunk != null)
                System.arraycopy(sharedChunk, 0, chunk, 0, sharedChunk.length);
            this.chunks[chunkIndex] = chunk;
            this.chunkUsed[chunkIndex] = true;
        }
        chunk[offset] = value;
        // Writing 0 still extends the size.
        this.mySize = Math.max(this.mySize, idx + 1);
    }

    public int getChunkCount() {
        // Counts chunk slots, whether allocated or not.
        return this.chunks.length;
    }

    public int getSize() {
        return this.mySize;
    }

    public void forEachValue(@NotNull final ValueVisitor visitor) {
        if (visitor == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        int base = 0;
        for (final long[] chunk : this.chunks) {
            if (chunk != null) {
                for (int offset = 0; offset < chunk.length; ++offset) {
                    final long value = chunk[offset];
                    // Zero values are skipped, so an explicitly stored 0 is never reported; a
                    // false return from the visitor ends the walk.
                    if (value != 0L && !visitor.test(base + offset, value)) {
                        return;
                    }
                }
            }
            // base also advances past null chunks, so chunk 1, offset 3 is reported as index 1027.
            base += CHUNK_SIZE;
        }
    }

    public interface ValueVisitor
    {
        /**
         * Return true to keep visiting, false to stop.
         */
        boolean test(final int index, final long value);
    }

    public void forEachWhile(@NotNull final ValueVisitor visitor) { forEachValue(visitor); }
}

/*
 * Recycles int buffers for markers through soft references, so the garbage collector can still
 * reclaim idle buffers. obtain takes the smallest pooled buffer that fits, zero-fills it and
 * removes it from the pool, or else allocates a new one, and release puts a buffer back. All
 * access to the set is synchronized on it.
 */
package com.alvero.core.snapshot;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntArrayPool
{
    @NotNull private final HashSet<SoftReference<int[]>> buffers = new HashSet<SoftReference<int[]>>();

    @NotNull
    public int[] obtain(final int capacity) {
        final int[] intBuffers = obtain0(capacity);
        return (intBuffers != null) ? intBuffers : new int[roundCapacity(capacity)];
    }

    @Nullable
    private int[] obtain0(final int capacity) {
        int[] best = null;
        SoftReference<int[]> bestRef = null;

        synchronized (buffers) {
            for (final Iterator<SoftReference<int[]>> it = buffers.iterator(); it.hasNext(); ) {
                final SoftReference<int[]> bufRef = it.next();
                final int[] buf = bufRef.get();

                // Entries whose buffer was collected are pruned during the scan.
                if (buf == null) {
                    it.remove();
                } else if ((bitCapacity(buf) >= capacity)
                        && ((best == null) || (bitCapacity(buf) < bitCapacity(best)))) {
                    best = buf;
                    bestRef = bufRef;
                }
            }
            // A fit over twice the size of a fresh buffer is left pooled and a new one allocated:
            // for 10000 bits a fresh buffer is 768 words, so pooled buffers over 49152 bits are
            // passed over.
            if ((best == null) || (bitCapacity(best) > bitsForWords(roundCapacity(capacity)) * 2)) { return null; }
            Arrays.fill(best, 0);
            buffers.remove(bestRef);
        }

        return best;
    }

    // capacity in bits; result in words, rounded to a multiple of 256 words = 8192 bits
    public static int roundCapacity(final int capacity) {
        // Always adds spare room: 10000 bits gives 10000 / 32 / 256 = 1, plus 2, so 768 words; 0
        // bits gives 512 words.
        return ((capacity / 32 / 256) + 2) * 256;
    }

    public static int bitCapacity(@NotNull final int[] buf) { return bitsForWords(buf.length); }

    public static int bitsForWords(final int words) { return 32 * words; }

    public void release(@NotNull final int[] buf) {
        synchronized (buffers) {
            buffers.add(new SoftReference<int[]>(buf));
        }
    }
}

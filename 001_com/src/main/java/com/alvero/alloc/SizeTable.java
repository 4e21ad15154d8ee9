/*
 * Stores one positive size per index, packing aligned small sizes into a byte array and keeping
 * the rest in a hash map; a byte of -1 marks an overflowed entry.
 */
package com.alvero.alloc;

import app.hash.IntLongMap;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;

public final class SizeTable {
    private static final int SIZE_SHIFT = 2;
    private static final int SMALL_VALUE_LIMIT = 256;
    private static final byte OVERFLOW_MARKER = -1;
    private static final long ALIGN_MASK = 3L;
    private final int capacity;
    private final byte[] encodedSizes;
    private final IntLongMap overflowMap = new IntLongMap(1000, 0.75f);

    public SizeTable(int initialCapacity) {
        this.capacity = initialCapacity;
        this.encodedSizes = new byte[initialCapacity];
    }

    /**
     * Unset indexes read as 0; for example, a stored byte of 10 returns 40.
     */
    public long getSize(int index) {
        byte encoded = this.encodedSizes[index];
        if (encoded == -1) {
            return overflowMap.get(index);
        }
        return (encoded & 0xffL) << SIZE_SHIFT;
    }

    // Sizes that are multiples of 4 and small enough are packed into one byte; the rest go to overflowMap.
    public void setSize(int index, long size) {
        if (size <= 0)
            throw new UnsupportedOsException(size);

        boolean fitsInByte = false;
        if ((size & ALIGN_MASK) == 0) {
            long encodedValue = size >> SIZE_SHIFT;
            // The limit is below 255 because byte 255 is the -1 marker: 1016 stores 254, but 1020
            // overflows, as do unaligned sizes like 6.
            if (encodedValue < 255) {
                fitsInByte = true;
                this.encodedSizes[index] = (byte) encodedValue;
            }
        }

        if (!fitsInByte) {
            this.encodedSizes[index] = -1;
            this.overflowMap.put(index, size);
        }
    }

    /**
     * Reads, adds and rewrites, so a result of zero or less throws through setSize.
     */
    public long addSize(int index, long sizeIncrement) {
        if (index < 0) {
            Checks.invalidIndex();
        }
        long newSize = getSize(index) + sizeIncrement;
        setSize(index, newSize);
        return newSize;
    }

    @NotNull
    public String getStatistics() { return describe(); }

    /**
     * Reports capacity, overflow count and its percentage; for example, 1000 and 25 give "1000 25
     * (2%)".
     */
    @NotNull
    public String describe() {
        return this.capacity + " " + this.overflowMap.size()
                + " (" + (this.overflowMap.size() * 100L / this.capacity) + "%)";
    }
}

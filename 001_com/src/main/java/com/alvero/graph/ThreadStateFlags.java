/*
 * Integer bit flags for thread state values. STATE_5 and STATE_640 are unions of other constants
 * here, and isMarked tests only the filter-mark bit.
 */
package com.alvero.graph;

public final class ThreadStateFlags {
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = STATE_1 | STATE_4;

    public static final int STATE_1024 = 1024;

    public static final int STATE_128 = 128;
    public static final int STATE_16 = 16;
    public static final int STATE_32 = 32;
    public static final int STATE_64 = 64;

    public static final int STATE_256 = 256;
    public static final int STATE_512 = 512;
    public static final int STATE_640 = STATE_512 | STATE_128;

    public static final int STATE_1048576 = 1048576;
    public static final int STATE_2097152 = 2097152;
    public static final int STATE_4194304 = 4194304;

    /**
     * Bit 23 (8388608) is above the highest other constant (4194304, bit 22), so it overlaps none
     * of them.
     */
    public static final int STATE_MARKED_BY_FILTER = 1 << 23;

    public static boolean isMarked(int state) {
        return (state & STATE_MARKED_BY_FILTER) != 0;
    }

}

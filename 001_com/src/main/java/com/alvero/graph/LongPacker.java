/*
 * Static helpers that build one long from two ints through ByteUtils.pack and split a long back
 * into its lower and upper 32 bits.
 */
package com.alvero.graph;

public class LongPacker {

    private LongPacker() {}

    public static long pack (int low, int high) {
        return ByteUtils.pack(low, high);
    }

    public static int lowInt (long combined) {
        return (int) combined;
    }

    public static int highInt (long combined) {
        return (int) (combined >> 32);
    }
}

/*
 * Packs two ints into one long key and reads them back, with bit 31 reserved as a mark flag.
 * unpackLow takes the low 32 bits with the flag cleared, and unpackHigh takes the upper 32 bits.
 */
package com.alvero.snapshot;

public final class ThreadFrameKeys {

    private ThreadFrameKeys() {
    }

    public static long pack(int a, int b) {
        return ByteCodec.packInts(a, b);
    }

    static long packMarked(int a, int b) {
        return pack(a, b) | FLAG;
    }

    public static int unpackLow(long x) {
        return (int)(x & ~FLAG);
    }

    public static int unpackHigh(long x) {
        return (int)(x >> 32);
    }

    static long clearFlag(long x) {return x & ~FLAG; }

    static boolean hasFlag(long x) {return (x & FLAG) != 0; }

    /**
     * Bit 31 lies inside the low half, so a marked key's low value survives unpackLow unchanged
     * only if it fits in 31 bits.
     */
    private static final long FLAG = 0x80000000L;
}

/*
 * Holds integer flag constants for thread states and one test, hasFlag, which looks only at the
 * FLAG_8M bit.
 */
package com.alvero.snapshot;

public final class ThreadFlags {
    public static final int FLAG_1 = 0x01;
    public static final int FLAG_2 = 0x02;
    public static final int FLAG_4 = 0x04;
    public static final int FLAG_5 = 5;
    public static final int FLAG_1024 = 1024;
    public static final int FLAG_128 = 0x080;
    public static final int FLAG_16 = 0x010;
    public static final int FLAG_32 = 0x020;
    public static final int FLAG_64 = 0x040;
    public static final int FLAG_256 = 0x100;
    public static final int FLAG_512 = 0x200;
    public static final int FLAG_640 = 640;
    public static final int FLAG_1M = 0x100000;
    public static final int FLAG_2M = 0x200000;
    public static final int FLAG_4M = 0x400000;
    public static final int FLAG_8M = 0x800000;

    public static boolean hasFlag(int flags) {
        // Other bits are ignored: 0x800001 gives true and 0x400000 gives false.
        // ThreadProfilingTable.setRecordMarked is what sets this bit.
        return (flags & FLAG_8M) != 0;
    }
}

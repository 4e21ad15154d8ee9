/*
 * Snapshot platform contract whose default methods only forward to the abstract ones, passing
 * their arguments through unchanged: scanArray calls startTask, readFully calls writeBytes,
 * position calls getFreeMemory and readInt calls readFlag. An implementer therefore supplies just
 * the abstract methods.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Checksum;

public interface SnapshotPlatform {
    @NotNull
    ArrayContentKind startTask(@Nullable2 Runnable callback, @NotNull Checksum checksum, long start64, int sleepTime);

    void writeBytes(byte[] b, int len);

    long readLong();

    int readFlag();

    long getFreeMemory();

    void skipBytes(long dataLength);

    @NotNull
    default ArrayContentKind scanArray(@Nullable2 Runnable onProgress, @NotNull Checksum checksum, long count, int elementSize) { return startTask(onProgress, checksum, count, elementSize); }

    default void readFully(byte[] b, int len) { writeBytes(b, len); }

    default long position() { return getFreeMemory(); }

    default int readInt() { return readFlag(); }
}

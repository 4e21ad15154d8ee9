package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Checksum;

/**
 * Low-level operations a snapshot task needs from the host platform.
 */
public interface SnapshotPlatform {
    @NotNull
    ArrayContentKind startTask(@Nullable2 Runnable callback, @NotNull Checksum checksum, long start64, int sleepTime);

    void writeBytes(byte[] b, int len);

    long readLong();

    int readFlag();

    long getFreeMemory();

    void skipBytes(long dataLength);
}

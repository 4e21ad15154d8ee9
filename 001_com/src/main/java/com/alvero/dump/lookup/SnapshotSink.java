package com.alvero.dump.lookup;

import com.alvero.util2.Worker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Byte sink for snapshot data whose position can be moved, so earlier bytes can be written again.
 */
public interface SnapshotSink {
    void writeBytes(byte[] data, int length);

    long getPosition();

    int getBufferSize();

    long getSize();

    void setPosition(long offset);

    @NotNull
    Task createTask(@Nullable Runnable prepare, @NotNull Worker worker, long timeoutNanos, int count);
}

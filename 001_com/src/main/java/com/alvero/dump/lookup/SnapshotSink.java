package com.alvero.dump.lookup;

import com.alvero.util2.ByteVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Source of snapshot bytes for the writer workers; writeBytes copies the next bytes into the
 * caller's array.
 */
public interface SnapshotSink {
    void writeBytes(byte[] data, int length);

    long getPosition();

    int readInt();

    long readLong();

    void skipBytes(long offset);

    @NotNull
    ContentKind createTask(@Nullable Runnable progressReporter, @NotNull ByteVisitor visitor, long elementCount, int elementSize);
}

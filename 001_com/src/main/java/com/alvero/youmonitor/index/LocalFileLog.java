/*
 * Pairs a file log with the modification time and length read when it was indexed, so a rescan can
 * tell a changed file by comparing both.
 */
package com.alvero.youmonitor.index;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class LocalFileLog extends FileLog {
    /**
     * These are values recorded at creation and do not follow later changes on disk.
     */
    private final long stamp;
    private final long length;

    public LocalFileLog(@NotNull File file, long stamp, long length) {
        super(file);
        this.stamp = stamp;
        this.length = length;
    }

    public long getStamp() {
        return stamp;
    }

    public long getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "LocalFileLog@" + Integer.toHexString(hashCode())
                + "{file=" + file.getAbsolutePath() + "; stamp=" + stamp + "; length=" + length + "}";
    }
}

/*
 * Records a local file's length and modification time in whole seconds, plus an optional shared
 * flag that marks it retained.
 */
package com.alvero.youmonitor.index;

import com.alvero.util2.BooleanFlag;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class LogFileEntry {
    @NotNull final File file;
    final long length;
    final long lastModified;

    BooleanFlag retainFlag;

    public LogFileEntry(@NotNull File file) {
        this.file = file;
        this.length = file.length();
        long milli = file.lastModified();
        // Milliseconds are truncated to seconds, e.g. 1500 becomes 1, matching the second-based
        // chunk bounds and remote times.
        this.lastModified = milli / 1000;
    }

    boolean isRetained() {
        // A null flag counts as not retained.
        return retainFlag != null && retainFlag.get();
    }
}

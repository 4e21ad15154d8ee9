/*
 * Presents a file on disk as a log source: its id is the normalized file name, and each openStream
 * call opens a new buffered stream that the caller must close.
 */
package com.alvero.youmonitor.index;

import com.alvero.support.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class FileLog implements LogSource {
    @NotNull
    protected final File file;

    public FileLog(@NotNull File file) {
        this.file = file;
    }

    @Override
    @NotNull
    public final String getId() {
        // Built from the name only, so equal names in different directories give equal ids.
        return FileUtils.normalizeFileName(file.getName());
    }

    @Override
    @NotNull
    public final InputStream openStream() {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // A missing file surfaces as the FileNotFoundException itself, unwrapped, though
            // openStream declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    @NotNull
    public final File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "FileLog@" + Integer.toHexString(hashCode())
                + "{file=" + file.getAbsolutePath() + "}";
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(@NotNull Throwable thrown) throws T {
        // The cast to T is erased at runtime; the RuntimeException return type exists only so
        // callers can write throw.
        throw (T) thrown;
    }
}

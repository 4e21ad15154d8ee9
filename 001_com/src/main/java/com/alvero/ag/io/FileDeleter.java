/*
 * Ties deleting a file to close, so that a try-with-resources block removes the file when it ends.
 * A failed delete is logged as a warning and not thrown.
 */
package com.alvero.ag.io;

import com.alvero.support.FileUtils;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;

import java.io.Closeable;
import java.io.File;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class FileDeleter implements Closeable {
    @NotNull private final File file;

    public FileDeleter(@NotNull final File file) {
        this.file = file;
    }

    @NotNull
    public File getFile() {
        return file;
    }

    @Override
    public void close() {
        if (!FileUtils.delete(file)) {
            Logger2.warn("Cannot delete; file=" + file);
        }
    }

    public static FileDeleter fromPath(@NotNull final String path) {
        return new FileDeleter(FileUtils.toFile(path));
    }
}

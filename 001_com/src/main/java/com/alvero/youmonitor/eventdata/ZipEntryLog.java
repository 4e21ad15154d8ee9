package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Represents a log backed by an open ZipFile.
 * Close ZipFile at your own discretion.
 */
public final class ZipEntryLog implements LogSource {
    private final @NotNull ZipEntry entry;
    private final @NotNull ZipFile zipFile;

    /**
     * @param entry the zip entry to read from
     * @param zipFile the open ZipFile to open the stream from
     */
    public ZipEntryLog(final @NotNull ZipEntry entry, final @NotNull ZipFile zipFile) {
        this.entry = entry;
        this.zipFile = zipFile;
    }

    @Override
    public @NotNull
    final String getName() {
        // The id is the entry's file name without directories and without its extension, so logs
        // in different folders can share an id.
        return FileUtils.stripExtension(new File(entry.getName()).getName());
    }

    @Override
    public @NotNull InputStream openStream() {
        try {
            // Works only while the shared ZipFile stays open; once the owning store unloads, this
            // fails.
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            // rethrown as is, without declaring it
            throw sneakyThrow(e);
        }
    }

    @Override
    public String toString() {
        return "ZipEntryLog@" + Integer.toHexString(hashCode()) + "{entry=" + entry.getName() + "}";
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter is inferred as an unchecked type at the call site, so any Throwable
        // passes through unwrapped. The return type lets callers write throw so the method ends.
        throw (T) thrown;
    }
}

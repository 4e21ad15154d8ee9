/*
 * Packs a folder's contents into a zip file by walking it with FileUtils.walk and adding an entry
 * for each directory and file the walk reports. Entry names are paths relative to the folder, with
 * forward slashes and the given prefix in front. The callback writes into the shared
 * ZipOutputStream, which closes when the walk returns.
 */
package com.alvero.export;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alvero.support.FileUtils;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class DirectoryZipper {
    @SneakyThrows
    public static void zipDirectory(@NotNull File folder, final @NotNull String prefix, @NotNull File zipFile) {
        String path = folder.getAbsolutePath().replace('\\', '/');
        try (final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // Skips the folder path plus its separator, e.g. "/data/out" (length 9) gives 10, so
            // "/data/out/a.txt" becomes "a.txt"; the replace is char-for-char, so lengths match
            // the raw path.
            final int prefixLength = path.endsWith("/") ? path.length() : path.length() + 1;
            FileUtils.walk(folder, new FileUtils.FileCallback() {
                private String entryName(@NotNull File file) {
                    return prefix + file.getAbsolutePath().substring(prefixLength).replace('\\', '/');
                }

                @Override
                @SneakyThrows
                public void onDirectory(@NotNull File folder) {
                    // The trailing "/" is what marks the entry as a directory in the zip.
                    zip.putNextEntry(new ZipEntry(entryName(folder) + "/"));
                    zip.closeEntry();
                }

                @Override
                @SneakyThrows
                public void onFile(@NotNull File file) {
                    zip.putNextEntry(new ZipEntry(entryName(file)));
                    // The whole file is read into memory before being written to the entry.
                    byte[] content = FileUtils.readBytes(file);
                    zip.write(content);
                    zip.closeEntry();
                }
            });
        }
    }
}

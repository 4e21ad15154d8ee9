/*
 * Writes a directory tree into a ZIP file. A visitor walks the tree and adds one entry per
 * subdirectory and one per file, each named by the prefix plus its path relative to the root,
 * using forward slashes. Both callbacks share one output stream, which is closed after the walk.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * creates ZIP archive on given directory
 */
public final class DirectoryZipper {
    /**
     * zips given directory into given file
     *
     * @param directory to zip
     * @param prefix    to add to each zip entry
     * @param target    to write to
     */
    @SneakyThrows
    public static void zip(@NotNull File directory, @NotNull String prefix, @NotNull File target) {
        var rootPath = directory.getAbsolutePath().replace('\\', '/');
        try (var out = new ZipOutputStream(new FileOutputStream(target))) {
            // The offset skips the root path and one separator: for root "/a/b" it is 5, so
            // "/a/b/c.txt" becomes prefix + "c.txt".
            var baseLength = rootPath.endsWith("/") ? rootPath.length() : rootPath.length() + 1;
            FileUtils.walk(directory, new FileUtils.FileVisitor() {
                private String relativeName(File file) {
                    return prefix + file.getAbsolutePath().substring(baseLength).replace('\\', '/');
                }

                @Override
                @SneakyThrows
                public void onDirectory(@NotNull File file) {
                    // The trailing slash marks a directory entry, which holds no data and is
                    // closed at once.
                    out.putNextEntry(new ZipEntry(relativeName(file) + "/"));
                    out.closeEntry();
                }

                @Override
                @SneakyThrows
                public void onFile(@NotNull File file) {
                    out.putNextEntry(new ZipEntry(relativeName(file)));
                    // The file is read whole into memory before it is written to the entry.
                    var bytes = FileUtils.readBytes(file);
                    out.write(bytes);
                    out.closeEntry();
                }

            });
        }
    }
}

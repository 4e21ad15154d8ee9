/*
 * Copies a directory tree into a target directory, creating directories as needed. At each level
 * it first makes the target directory, then copies regular files and symbolic links from one
 * directory listing and collects the remaining entries as subdirectories. Only after that listing
 * is closed does it recurse into them. Copies overwrite existing target files, keep file
 * attributes and copy links as links instead of following them.
 */
package com.alvero.ag.io;

import com.alvero.support.FileUtils;
import com.alvero.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Copy directory recursively, symlinks are preserved.
 * Target can be a non-existent directory.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class DirectoryCopier {
    @NotNull private static final CopyOption[] COPY_OPTIONS = new CopyOption[]{StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS};

    @NotNull private final File source;
    @NotNull private final File target;

    public DirectoryCopier(@NotNull final File source,
                           @NotNull final File target) {
        this.source = source;
        this.target = target;
    }

    @NotNull
    public File getSource() {return source;}

    @NotNull
    public File getTarget() {return target;}

    @SuppressWarnings("Duplicates")
    public void copy() throws IOException {
        copyRecursively(getSource(), getTarget());
    }

    private static void copyRecursively(@NotNull final File source, @NotNull final File target) throws IOException {
        // If the target cannot be made, the copy stops with an IOException before any entry of
        // this level is read.
        if (!FileUtils.mkdirs(target)) throw new IOException("Cannot create directory " + target);
        final ArrayList<File> subdirs = new ArrayList<>();
        //noinspection Duplicates
        try (final DirectoryStream<Path> children = Files.newDirectoryStream(source.toPath())) {
            for (final Path sourcePath : children) {
                final File sourceChild = sourcePath.toFile();
                final File targetChild = new File(target, sourceChild.getName());

                // The link check matters because isFile follows links; a link to a directory is
                // copied as a link and not descended into.
                if (sourceChild.isFile() || Files.isSymbolicLink(sourcePath)) {
                    Files.copy(sourcePath, targetChild.toPath(), COPY_OPTIONS);
                } else {
                    subdirs.add(sourceChild);
                }
            }
        }
        // Recursing after the listing is closed keeps at most one directory stream open at a time,
        // however deep the tree.
        for (File subdir : subdirs) {
            copyRecursively(subdir, new File(target, subdir.getName()));
        }
    }
}

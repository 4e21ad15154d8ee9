/*
 * Creates, lists and locates files in one directory that is picked once and cached in a static
 * field. Off Windows, as ProfilerConfig reports it, /tmp is used when it is a writable directory;
 * otherwise SnapshotPaths.YJP_DIR serves. Created files are marked deleteOnExit and are found
 * again by name prefix.
 */
package com.alvero.support;

import com.alvero.ProfilerConfig;
import com.alvero.SnapshotPaths;
import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Nullable;

import java.io.File;

public final class TempFiles {
    private static File cacheDir;

    public static final String DIR_NAME = ".yjp_ide";
    public static final String UI_FILE_PREFIX = ".yjp_ui_20161012_";

    @Nullable
    public static File createTempFile(@Nonnull String prefix, int index) {
        try {
            File result = new File(getCacheDir(), prefix + index);
            // createNewFile just returns false when the file already exists, so an existing file
            // is kept and returned; any exception makes the method return null.
            result.createNewFile();
            result.deleteOnExit();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static File create(@Nonnull String prefix, int index) {
        return createTempFile(prefix, index);
    }

    @Nonnull
    public static File[] listByPrefix(@Nonnull String prefix) {
        return listFilesWithPrefix(prefix);
    }

    @Nonnull
    public static File[] listFilesWithPrefix(final String prefix) {
        // listFiles gives null when the directory is missing or cannot be read, and that becomes
        // an empty array here.
        File[] files = getCacheDir().listFiles(pathname -> pathname.isFile() && pathname.getName().startsWith(prefix));
        return files != null ? files : FileUtils.EMPTY_FILES;
    }

    @Nonnull
    public static File getCacheDir() {
        if (cacheDir == null) {
            File tempDir = null;
            if (!ProfilerConfig.isWindows) {
                File tmp2 = new File("/tmp");
                if (tmp2.isDirectory() && tmp2.canWrite()) {
                    tempDir = tmp2;
                }
            }
            cacheDir = Objects2.firstNonNull(tempDir, SnapshotPaths.YJP_DIR);
            return cacheDir;
        }
        return cacheDir;
    }
}

/*
 * Locates the temporary directory and sweeps it for files left by processes that no longer run.
 * The directory comes from the yk.tmp.dir property when set, otherwise from the native platform
 * default. The sweep reads pids from file names and asks a per-sweep cache whether each is alive.
 */
package com.alvero.alloc;

import com.alvero.Natives;
import app.hash.IntMap;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UiConfig;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public final class TempFiles {
    @NotNull
    public static String getTempDirProperty() {
        return SystemProperties.getString("yk.tmp.dir", "");
    }

    @NotNull
    @SneakyThrows
    public static File getTempDir() {
        // A set property must name a directory that exists after creation and is writable;
        // failures raise an IOException naming the ini file, left undeclared through
        // @SneakyThrows.
        String tempDirProperty = getTempDirProperty();

        if (!tempDirProperty.isEmpty()) {
            File tempDir = new File(tempDirProperty);
            FileUtils.createDirectories(tempDir);
            if (!tempDir.exists()) {
                throw new IOException("Cannot create directory " + tempDir + " specified"
                        + " with -Dyk.tmp.dir in " + UiConfig.uiIniFile);
            }

            if (!FileUtils.isWritable(tempDir)) {
                throw new IOException("Cannot write to directory " + tempDir
                        + " specified with -Dyk.tmp.dir in " + UiConfig.uiIniFile);
            }

            return new File(tempDirProperty);
        }

        return new File(Natives.getPlatformTempDir());
    }

    public static void deleteOrphanedTempFiles() {
        File tempDir;

        // A bad temp directory only logs the error, so the sweep never throws to its caller.
        try {
            tempDir = getTempDir();
        } catch (Exception e) {
            Log.error(e);
            return;
        }

        // listFiles gives null if the path is not a readable directory; null or empty ends the
        // sweep.
        File[] tempFiles = tempDir.listFiles();
        if (tempFiles != null && tempFiles.length != 0) {
            TempFiles.PidLivenessCache pidCache = new TempFiles.PidLivenessCache();
            File[] files = tempFiles;
            int count = tempFiles.length;

            for (int i = 0; i < count; ++i) {
                File file = files[i];
                String name = file.getName();
                String prefix = "yjptmp";
                if (name.startsWith(prefix)) {
                    // Finds the first underscore; for example, yjptmp1234_x yields pid 1234, while
                    // non-numeric text gives null and the file is kept.
                    int underscore = name.indexOf(95);
                    if (underscore != -1) {
                        Integer pid = StringUtils.parseIntOrNull(name.substring(prefix.length(), underscore));
                        if (pid != null && !pidCache.isLivePid(pid)) {
                            Log.info("Deleting orphaned temp file " + file
                                            + " -> " + (file.delete() ? "done" : "FAILED"));
                        }
                    }
                }
            }

        } else {
            return;
        }
    }

    /**
     * Memoizes native liveness checks by pid, so files sharing a pid cost one check per sweep.
     */
    private static final class PidLivenessCache {
        private final IntMap<Boolean> livePidCache;

        public PidLivenessCache() {
            this.livePidCache = new IntMap<>();
        }

        public boolean isLivePid(int pid) {
            Boolean known = this.livePidCache.get(pid);
            if (known != null) {
                return known;
            } else {
                boolean isLive = Natives.isLivePid(pid);
                this.livePidCache.put(pid, isLive);
                return isLive;
            }
        }
    }
}

/*
 * Stores a repository's RepositoryInfo as JSON in repository.json inside a .youmonitor
 * subdirectory of the given directory, using one shared Gson instance. readMeta and writeMeta
 * build the same path from the directory, so what one writes the other reads. Failures are logged
 * rather than thrown: readMeta turns any Throwable into a null result, and writeMeta swallows
 * IOException.
 */
package com.alvero.youmonitor.sharing;

import com.google.gson.Gson;
import com.alvero.probes.youmonitor.UidGenerator;
import com.alvero.support.FileUtils;
import com.alvero.util2.log.Log;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryMeta {

    @NotNull
    public static final String META_FILE_NAME = "repository.json";
    @NotNull
    public static final String META_DIR_NAME = ".youmonitor";

    @NotNull
    private static final Gson GSON = new Gson();

    @NotNull
    public static String randomString() {
        return UidGenerator.generateRandomString();
    }

    /**
     * Returns null both when the file is absent and when reading or parsing fails, so callers can
     * tell these apart only from the log.
     */
    @Nullable
    public static RepositoryInfo readMeta(@NotNull File dir) {
        File metaDir = new File(dir, META_DIR_NAME);
        File metaFile = new File(metaDir, META_FILE_NAME);
        try {
            if (!metaFile.exists()) {
                Log.info("Repository meta does not exist; file=" + metaFile);
                return null;
            }
            String fileText = FileUtils.readText(metaFile);
            return GSON.fromJson(fileText, RepositoryInfo.class);
        } catch (Throwable e) {
            Log.error("Cannot read repository meta; file=" + metaFile, e);
            return null;
        }
    }

    public static void writeMeta(@NotNull File dir, @NotNull RepositoryInfo info) {
        try {
            File metaDir = new File(dir, META_DIR_NAME);
            // The .youmonitor directory must exist before the file is written; if creating it
            // fails, the write is skipped and only logged.
            FileUtils.createDirectory(metaDir);
            String fileText = GSON.toJson(info);
            FileUtils.writeText(new File(metaDir, META_FILE_NAME), fileText);
        } catch (IOException e) {
            Log.error("Cannot write RepositoryInfo; dir=" + dir.getAbsolutePath(), e);
        }
    }
}

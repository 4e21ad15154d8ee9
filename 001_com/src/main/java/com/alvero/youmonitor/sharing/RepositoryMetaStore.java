/*
 * Persists a RepositoryInfo as JSON in a repository.json file inside a .youmonitor subdirectory of
 * a given directory, and reads it back with Gson. Both directions swallow failures. Reading
 * returns null when the file is missing or cannot be read or parsed. Writing only logs IO errors,
 * so callers cannot tell a failed write from a successful one.
 */
package com.alvero.youmonitor.sharing;

import com.google.gson.Gson;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.probes.youmonitor.UidGenerator;
import com.alvero.support.FileUtils;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;
import java.io.IOException;

public class RepositoryMetaStore {

  @NotNull
  private static final Gson GSON = new Gson();
  @NotNull public static final String META_DIR_NAME = ".youmonitor";
  @NotNull public static final String REPOSITORY_META_FILE = "repository.json";

  @SuppressWarnings("WeakerAccess")
  @NotNull
  public static String createRandomString() {
    return UidGenerator.generateRandomString();
  }

  /**
   * Returns null for a missing file and for any Throwable raised while reading or parsing, logging
   * the latter as an error.
   */
  @Nullable2
  public static RepositoryInfo readRepositoryMeta(@NotNull File dir) {
    final File metaDir = new File(dir, META_DIR_NAME);
    final File file = new File(metaDir, REPOSITORY_META_FILE);
    try {
      if (!file.exists()) {
        Logger2.info("Repository meta does not exist; file=" + file);
        return null;
      }
      final String json = FileUtils.readText(file);
      return GSON.fromJson(json, RepositoryInfo.class);
    } catch (Throwable e) {
      Logger2.error("Cannot read repository meta; file=" + file, e);
      return null;
    }
  }

  @SuppressWarnings("WeakerAccess")
  public static void writeRepositoryMeta(@NotNull File dir, @NotNull RepositoryInfo info) {
    try {
      final File metaDir = new File(dir, META_DIR_NAME);
      FileUtils.mkdirs(metaDir);
      final String json = GSON.toJson(info);
      FileUtils.writeText(new File(metaDir, REPOSITORY_META_FILE), json);
    } catch (IOException e) {
      Logger2.error("Cannot write RepositoryInfo; dir=" + dir.getAbsolutePath(), e);
    }
  }
}

package com.alvero.storage;

import com.alvero.annotations.NotNull;
import com.alvero.injection.SaveManager;

import java.io.File;

/**
 * The application's snapshot store, one per component scope, kept under the config directory and
 * saved through the given SaveManager.
 */
public final class SnapshotStore {
  @NotNull private final File configDir;
  @NotNull private final SaveManager saveManager;

  /**
   * Only keeps both values; it neither reads nor creates the directory.
   */
  public SnapshotStore(@NotNull File configDir, @NotNull SaveManager saveManager) {
    this.configDir = configDir;
    this.saveManager = saveManager;
  }
}

package com.alvero.ui.glob;

import com.alvero.annotations.NotNull;
import com.alvero.injection.SaveManager;

import java.io.File;

/**
 * The application's report settings store, one per component scope, kept under the config
 * directory and saved through the given SaveManager.
 */
public final class ReportStore {
  @NotNull private final File configDir;
  @NotNull private final SaveManager saveManager;

  /**
   * The constructor only stores both. It neither creates nor reads the directory.
   */
  public ReportStore(@NotNull File configDir, @NotNull SaveManager saveManager) {
    this.configDir = configDir;
    this.saveManager = saveManager;
  }
}

package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.io.File;

/** Where the UI's startup options are kept. */
public final class StartupOptions {
  /**
   * No instances; the class only holds the file constant.
   */
  private StartupOptions() {
  }

  /** The startup options file (ui.ini), read as -D and -X options at start. */
  public static final @NotNull File OPTIONS_FILE = UiIniFile.UI_INI_FILE;
}

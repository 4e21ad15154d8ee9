package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.io.File;

/** Files of the UI that the user may be pointed at. */
public final class AppFiles {
  private AppFiles() {
  }

  /** The UI's startup options file. */
  public static final @NotNull File uiIniFile = UiIniFile.UI_INI_FILE;
}

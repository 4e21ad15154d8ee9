package com.alvero.support;

import com.alvero.annotations.NotNull;

/** Files that set up the profiler's own JVM. */
public final class AgentBinaries {
  private AgentBinaries() {
  }

  /** The UI's startup options file (ui.ini), where -D and -X options are edited. */
  public static final @NotNull String JVM_OPTIONS_FILE_NAME = UiIniFile.UI_INI_FILE.getPath();
}

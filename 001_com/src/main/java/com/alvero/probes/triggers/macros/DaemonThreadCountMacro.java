/*
 * Declares the DAEMON_THREAD_COUNT macro from a name and description, so Macro adds one empty
 * option.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class DaemonThreadCountMacro extends Macro {

  static final @NotNull String NAME = "DAEMON_THREAD_COUNT";

  public DaemonThreadCountMacro() {
    super(NAME, "Number of live daemon threads");
  }
}

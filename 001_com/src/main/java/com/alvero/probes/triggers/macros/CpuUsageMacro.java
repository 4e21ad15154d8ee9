/*
 * Declares the CPU_USAGE macro; since no options are given, Macro supplies one empty option.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class CpuUsageMacro extends Macro {

  static final @NotNull String NAME = "CPU_USAGE";

  public CpuUsageMacro() {
    super(NAME, "CPU usage in %");
  }
}

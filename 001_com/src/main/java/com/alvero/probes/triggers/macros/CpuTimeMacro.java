/*
 * Declares the CPU_TIME macro, which gets Macro's single empty option.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class CpuTimeMacro extends Macro {

  static final @NotNull String NAME = "CPU_TIME";

  public CpuTimeMacro() {
    super(NAME, "Process CPU time");
  }
}

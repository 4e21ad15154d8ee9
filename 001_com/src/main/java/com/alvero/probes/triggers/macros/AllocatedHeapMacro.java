/*
 * Declares the ALLOCATED_HEAP macro with five options, passed to Macro as its option array: an
 * empty option whose description gives bytes, then KB, MB, GB and %.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class AllocatedHeapMacro extends Macro {

  public static final @NotNull String NAME = "ALLOCATED_HEAP";

  public AllocatedHeapMacro() {
    super(
      NAME,
      "Allocated heap memory",
      new MacroOption[] {
        new MacroOption("", "Allocated heap memory in bytes"),
        new MacroOption("KB", "Allocated heap memory in KB"),
        new MacroOption("MB", "Allocated heap memory in MB"),
        new MacroOption("GB", "Allocated heap memory in GB"),
        new MacroOption("%", "Allocated heap memory in %"),
      });
  }
}

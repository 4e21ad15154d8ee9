/*
 * Defines the ALLOCATED_HEAP macro, whose three options (empty suffix, MB, GB) report allocated
 * CLR heap memory in KB, MB or GB.
 */
package com.alvero.probes.triggers.macros;

import org.jetbrains.annotations.NotNull;

final class ClrAllocatedHeapMacro extends Macro {
  @NotNull
  final static String NAME = "ALLOCATED_HEAP";

  public ClrAllocatedHeapMacro() {
    super(NAME, new MacroOption[] {
        new MacroOption("", "Allocated CLR heap memory in KB"),
        new MacroOption("MB", "Allocated CLR heap memory in MB"),
        new MacroOption("GB", "Allocated CLR heap memory in GB") });
  }
}

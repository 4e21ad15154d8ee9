/*
 * Declares the package-private ALLOCATED_NON_HEAP macro, whose five options match the heap
 * variant: the empty option for bytes, then KB, MB, GB and %.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class AllocatedNonHeapMacro extends Macro {

  static final @NotNull String NAME = "ALLOCATED_NON_HEAP";

  public AllocatedNonHeapMacro() {
    super(
      NAME,
      "Allocated non-heap memory",
      new MacroOption[] {
        new MacroOption("", "Allocated non-heap memory in bytes"),
        new MacroOption("KB", "Allocated non-heap memory in KB"),
        new MacroOption("MB", "Allocated non-heap memory in MB"),
        new MacroOption("GB", "Allocated non-heap memory in GB"),
        new MacroOption("%", "Allocated non-heap memory in %"),
      });
  }
}

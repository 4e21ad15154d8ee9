/*
 * Declares the USED_HEAP_BY_GENERATION macro with three options; here the empty option means KB
 * rather than bytes, followed by MB and GB.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class ClrUsedHeapByGenerationMacro extends Macro {

  static final @NotNull String NAME = "USED_HEAP_BY_GENERATION";

  public ClrUsedHeapByGenerationMacro() {
    super(
      NAME,
      "Used CLR heap memory by generation",
      new MacroOption[] {
        new MacroOption("", "Used CLR heap memory by generation, in KB"),
        new MacroOption("MB", "Used CLR heap memory by generation, in MB"),
        new MacroOption("GB", "Used CLR heap memory by generation, in GB"),
      });
  }
}

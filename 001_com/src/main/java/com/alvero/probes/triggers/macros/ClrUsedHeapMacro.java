package com.alvero.probes.triggers.macros;

import org.jetbrains.annotations.NotNull;

/**
 * Macro USED_HEAP for used CLR heap memory, in KB unless the MB or GB option is chosen.
 */
final class ClrUsedHeapMacro extends Macro {
  @NotNull
  final static String NAME = "USED_HEAP";

  public ClrUsedHeapMacro() {
    // The empty option is the default unit, KB; the other options give MB and GB.
    super(NAME, "Used CLR heap memory", new MacroOption[] {
        new MacroOption("", "Used CLR heap memory in KB"),
        new MacroOption("MB", "Used CLR heap memory in MB"),
        new MacroOption("GB", "Used CLR heap memory in GB") });
  }
}

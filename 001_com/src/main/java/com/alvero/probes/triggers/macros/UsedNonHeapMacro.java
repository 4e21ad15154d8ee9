/*
 * Declares the USED_NON_HEAP macro, reporting used non-heap memory in a unit chosen by option key.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class UsedNonHeapMacro extends com.alvero.probes.triggers.macros.Macro
{
  @NotNull
  static final String NAME = "USED_NON_HEAP";

  /**
   * Mirrors USED_HEAP with five options: bytes under the empty key, KB, MB, GB and percent, all
   * keys coming from MemoryFormatterConstantsYjp.
   */
  public UsedNonHeapMacro()
  {
    super(NAME, "Used non-heap memory",
            new MacroOption[]{
                    new MacroOption("", "Used non-heap memory in bytes"),
                    new MacroOption(MemoryFormatterConstantsYjp.KB, "Used non-heap memory in KB"),
                    new MacroOption(MemoryFormatterConstantsYjp.MB, "Used non-heap memory in MB"),
                    new MacroOption(MemoryFormatterConstantsYjp.GB, "Used non-heap memory in GB"),
                    new MacroOption(MemoryFormatterConstantsYjp.PERCENT, "Used non-heap memory in %")
            }
    );
  }
}

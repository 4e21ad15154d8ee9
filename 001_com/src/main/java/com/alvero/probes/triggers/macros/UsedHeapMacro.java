/*
 * Declares the USED_HEAP macro, reporting used heap memory in a unit chosen by option key.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class UsedHeapMacro extends com.alvero.probes.triggers.macros.Macro
{
  @NotNull
  static final String NAME = "USED_HEAP";

  /**
   * Five options: bytes under the empty key, KB, MB and GB, and a percent key taken from
   * MemoryFormatterConstantsYjp. Per-pool heap usage is a separate macro.
   */
  public UsedHeapMacro()
  {
    super(NAME, "Used heap memory",
            new MacroOption[]{
                    new MacroOption("", "Used heap memory in bytes"),
                    new MacroOption(MemoryFormatterConstantsYjp.KB, "Used heap memory in KB"),
                    new MacroOption(MemoryFormatterConstantsYjp.MB, "Used heap memory in MB"),
                    new MacroOption(MemoryFormatterConstantsYjp.GB, "Used heap memory in GB"),
                    new MacroOption(MemoryFormatterConstantsYjp.PERCENT, "Used heap memory in %")
            }
    );
  }
}

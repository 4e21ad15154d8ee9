/*
 * Declares the USED_HEAP_BY_POOL macro, reporting used heap memory for each pool.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class UsedHeapByPoolMacro extends com.alvero.probes.triggers.macros.Macro
{
  @NotNull
  static final String NAME = "USED_HEAP_BY_POOL";

  /**
   * Offers four units: bytes under the empty key, then KB, MB and GB taken from
   * MemoryFormatterConstantsYjp. Unlike USED_HEAP, it has no percent option.
   */
  public UsedHeapByPoolMacro()
  {
    super(NAME, "Used heap memory by pool",
            new MacroOption[]{
                    new MacroOption("", "Used heap memory by pool in bytes"),
                    new MacroOption(MemoryFormatterConstantsYjp.KB, "Used heap memory by pool, in KB"),
                    new MacroOption(MemoryFormatterConstantsYjp.MB, "Used heap memory by pool, in MB"),
                    new MacroOption(MemoryFormatterConstantsYjp.GB, "Used heap memory by pool, in GB")
            }
    );
  }
}

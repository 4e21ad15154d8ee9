/*
 * Declares the USED_NON_HEAP_BY_POOL macro, reporting used non-heap memory for each pool.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class UsedNonHeapByPoolMacro extends com.alvero.probes.triggers.macros.Macro
{
  @NotNull
  static final String NAME = "USED_NON_HEAP_BY_POOL";

  /**
   * Offers bytes under the empty key, plus KB, MB and GB keys from MemoryFormatterConstantsYjp.
   * There is no percent option, matching the heap-by-pool macro.
   */
  public UsedNonHeapByPoolMacro()
  {
    super(NAME, "Used non-heap memory by pool",
            new MacroOption[]{
                    new MacroOption("", "Used non-heap memory by pool in bytes"),
                    new MacroOption(MemoryFormatterConstantsYjp.KB, "Used non-heap memory by pool, in KB"),
                    new MacroOption(MemoryFormatterConstantsYjp.MB, "Used non-heap memory by pool, in MB"),
                    new MacroOption(MemoryFormatterConstantsYjp.GB, "Used non-heap memory by pool, in GB")
            }
    );
  }
}

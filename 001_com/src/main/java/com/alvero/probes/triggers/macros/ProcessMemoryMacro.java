/*
 * Declares the PROCESS_MEMORY macro, described as used process memory in MB, with no options.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class ProcessMemoryMacro extends com.alvero.probes.triggers.macros.Macro
{
  @NotNull
  static final String NAME = "PROCESS_MEMORY";

  public ProcessMemoryMacro()
  {
    super(NAME, "Used process memory in MB");
  }
}

/*
 * Declares the THREAD_COUNT macro, described as the number of live threads, with no options.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class ThreadCountMacro extends com.alvero.probes.triggers.macros.Macro
{
  @NotNull
  static final String NAME = "THREAD_COUNT";

  public ThreadCountMacro()
  {
    super(NAME, "Number of live threads");
  }
}

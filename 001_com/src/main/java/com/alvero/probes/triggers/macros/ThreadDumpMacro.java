/*
 * Declares the THREAD_DUMP macro, described as a dump of every running thread's name, ID, state
 * and stack trace.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class ThreadDumpMacro extends com.alvero.probes.triggers.macros.Macro
{
  @NotNull
  static final String NAME = "THREAD_DUMP";

  public ThreadDumpMacro()
  {
    super(NAME, "Dump all running threads (name, ID, state, stack trace)");
  }
}

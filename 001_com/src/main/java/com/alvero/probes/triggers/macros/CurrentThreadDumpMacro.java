/*
 * Declares the CURRENT_THREAD_DUMP macro through MethodContextMacro; the class is public but its
 * NAME is package-private.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class CurrentThreadDumpMacro extends MethodContextMacro {

  static final @NotNull String NAME = "CURRENT_THREAD_DUMP";

  public CurrentThreadDumpMacro() {
    super(NAME, "Dump current thread (name, ID, state, stack trace)");
  }
}

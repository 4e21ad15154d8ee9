/*
 * Declares the GC_TIME macro from a name and description alone, with one empty option.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class GcTimeMacro extends Macro {

  static final @NotNull String NAME = "GC_TIME";

  public GcTimeMacro() {
    super(NAME, "Time spent in garbage collection");
  }
}

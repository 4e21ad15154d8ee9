/*
 * Declares the LOADED_CLASS_COUNT macro; Macro's two-argument constructor gives it a single empty
 * option.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class LoadedClassCountMacro extends Macro {

  static final @NotNull String NAME = "LOADED_CLASS_COUNT";

  public LoadedClassCountMacro() {
    super(NAME, "Number of currently loaded classes");
  }
}

/*
 * Declares the CURRENT_THREAD_NAME macro through MethodContextMacro, with NAME visible only inside
 * this package.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class CurrentThreadNameMacro extends MethodContextMacro {

  static final @NotNull String NAME = "CURRENT_THREAD_NAME";

  public CurrentThreadNameMacro() {
    super(NAME, "Current thread name");
  }
}

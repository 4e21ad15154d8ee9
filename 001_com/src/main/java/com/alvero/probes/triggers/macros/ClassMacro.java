/*
 * Declares the CLASS macro, passing only a name and description to MethodContextMacro.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class ClassMacro extends MethodContextMacro {

  public static final @NotNull String NAME = "CLASS";

  public ClassMacro() {
    super(NAME, "Class name");
  }
}

/*
 * Declares the METHOD macro, a method-context macro with no options whose description is the
 * method name.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class MethodNameMacro extends com.alvero.probes.triggers.macros.MethodContextMacro
{
  @NotNull
  static final String NAME = "METHOD";

  public MethodNameMacro()
  {
    super(NAME, "Method name");
  }
}

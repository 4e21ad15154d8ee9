/*
 * Declares the SIGNATURE macro, a method-context macro with no options, described as the method
 * signature in JVM format.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class MethodSignatureMacro extends com.alvero.probes.triggers.macros.MethodContextMacro
{
  @NotNull
  static final String NAME = "SIGNATURE";

  public MethodSignatureMacro()
  {
    super(NAME, "Method signature in JVM format");
  }
}

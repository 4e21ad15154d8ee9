/*
 * Declares the PARAM_TYPES macro, a method-context macro with no options that lists the method's
 * parameter types.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class ParameterTypesMacro extends com.alvero.probes.triggers.macros.MethodContextMacro
{
  @NotNull
  static final String NAME = "PARAM_TYPES";

  public ParameterTypesMacro()
  {
    super(NAME, "List of method parameter types");
  }
}

/*
 * Groups the macros tied to an intercepted method call. Its two constructors pass straight through
 * to Macro, one with an option list and one without.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public class MethodContextMacro extends com.alvero.probes.triggers.macros.Macro
{
  public MethodContextMacro(@NotNull String name, @NotNull String description, @NotNull MacroOption[] options)
  {
    super(name, description, options);
  }

  public MethodContextMacro(@NotNull String name, @NotNull String description)
  {
    super(name, description);
  }
}

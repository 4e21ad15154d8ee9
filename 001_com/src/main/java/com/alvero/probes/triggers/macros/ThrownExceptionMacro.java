/*
 * Declares the EXCEPTION macro for a thrown exception, a method-context macro with two forms.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class ThrownExceptionMacro extends com.alvero.probes.triggers.macros.MethodContextMacro
{
  @NotNull
  static final String NAME = "EXCEPTION";

  @NotNull
  static final String MESSAGE = "MESSAGE";

  /**
   * The empty-key option yields the message plus the full stack trace, and the MESSAGE key narrows
   * the output to the message alone.
   */
  public ThrownExceptionMacro()
  {
    super(NAME, "Thrown exception",
            new MacroOption[]{
                    new MacroOption("", "Thrown exception's message and full stack trace"),
                    new MacroOption(MESSAGE, "Thrown exception's message")
            }
    );
  }
}

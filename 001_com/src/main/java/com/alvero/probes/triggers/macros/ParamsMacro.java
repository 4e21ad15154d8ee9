/*
 * Declares the PARAMS macro for method parameters, with three output forms chosen by option key.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class ParamsMacro extends com.alvero.probes.triggers.macros.MethodContextMacro
{
  @NotNull
  static final String NAME = "PARAMS";

  /**
   * Option key for the verbose form, in which every value is rendered with String.valueOf(),
   * including non-primitive objects.
   */
  @NotNull
  static final String OPTION_TO_STRING = "TO_STRING";
  @NotNull
  static final String OPTION_PERSISTENT_ID = "PERSISTENT_ID";

  /**
   * The first option has an empty key and describes the short form: primitives appear as strings
   * and other objects as class@identity_hashcode.
   */
  public ParamsMacro()
  {
    super(NAME, "Method parameters",
            new MacroOption[]{
                    new MacroOption("",
                            "Method parameters in short form: primitive values as string, others as 'class@identity_hashcode'"
                    ),
                    new MacroOption(OPTION_TO_STRING, "Method parameters in verbose form: all values as String.valueOf()"),
                    new MacroOption(OPTION_PERSISTENT_ID, "Method parameters as persistent object IDs")
            }
    );
  }
}

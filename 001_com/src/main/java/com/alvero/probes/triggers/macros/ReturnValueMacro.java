/*
 * Declares the RETURN_VALUE macro for a method's returned value, offered in short, verbose or
 * persistent-ID form.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class ReturnValueMacro extends com.alvero.probes.triggers.macros.MethodContextMacro
{
  @NotNull
  static final String NAME = "RETURN_VALUE";
  /**
   * This key and PERSISTENT_ID are the same strings used by ParamsMacro and ThisMacro, so all
   * three macros accept the same option spellings.
   */
  @NotNull
  static final String OPTION_TO_STRING = "TO_STRING";
  @NotNull
  static final String OPTION_PERSISTENT_ID = "PERSISTENT_ID";

  /**
   * The empty-key option gives the short form: primitive results as strings, others as
   * class@identity_hashcode.
   */
  public ReturnValueMacro()
  {
    super(NAME, "Returned value",
            new MacroOption[]{
                    new MacroOption("",
                            "Returned value in short form: as string if of primitive type, otherwise as 'class@identity_hashcode'"
                    ),
                    new MacroOption(OPTION_TO_STRING, "Returned value in verbose form: always as String.valueOf()"),
                    new MacroOption(OPTION_PERSISTENT_ID, "Returned value as persistent object ID")
            }
    );
  }
}

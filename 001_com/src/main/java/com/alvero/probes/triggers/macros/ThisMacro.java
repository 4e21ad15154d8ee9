/*
 * Declares the THIS macro for the object whose method is called, with three output forms.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class ThisMacro extends com.alvero.probes.triggers.macros.MethodContextMacro
{
  @NotNull
  static final String NAME = "THIS";

  @NotNull
  static final String OPTION_TO_STRING = "TO_STRING";
  @NotNull
  static final String OPTION_PERSISTENT_ID = "PERSISTENT_ID";

  /**
   * Unlike PARAMS and RETURN_VALUE, the short form here is always class@identity_hashcode, with no
   * primitive case, because the receiver is always an object.
   */
  public ThisMacro()
  {
    super(NAME, "Object whose method is called",
            new MacroOption[]{
                    new MacroOption("", "Object in short form: as class@identity_hashcode"),
                    new MacroOption(OPTION_TO_STRING, "Object in verbose form: as String.valueOf()"),
                    new MacroOption(OPTION_PERSISTENT_ID, "Persistent object ID")
            }
    );
  }
}

/*
 * Declares the UPTIME macro, giving the time since JVM start in one of two formats.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class UptimeMacro extends com.alvero.probes.triggers.macros.Macro
{
  @NotNull
  static final String NAME = "UPTIME";

  /**
   * This key is lower-case "ms", unlike the upper-case keys of the other macros, and selects
   * milliseconds instead of the hh:mm:ss form.
   */
  @NotNull
  static final String OPTION_MS = "ms";

  public UptimeMacro()
  {
    super(NAME, "Time elapsed since JVM start",
            new MacroOption[]{
                    new MacroOption("", "Time elapsed since JVM start (hh:mm:ss)"),
                    new MacroOption(OPTION_MS, "Time elapsed since JVM start (ms)")
            }
    );
  }
}

/*
 * Declares the DATE_TIME macro with one option whose value is the DEFAULT_FORMAT pattern string
 * itself and whose description is empty.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

final class DateTimeMacro extends Macro {

  static final @NotNull String NAME = "DATE_TIME";
  static final @NotNull String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

  public DateTimeMacro() {
    super(
      NAME,
      "Current date and time",
      new MacroOption[] {
        new MacroOption(DEFAULT_FORMAT, "")});
  }
}

/*
 * Pairs an option string, such as a unit suffix or a date pattern, with its description, held in
 * public final fields.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public class MacroOption {

  public final @NotNull String myOption;
  public final @NotNull String myDescription;

  public MacroOption(
    @NotNull String option,
    @NotNull String description) {

    myOption = option;
    myDescription = description;
  }
}

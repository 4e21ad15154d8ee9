/*
 * Holds a macro's name, description and option array, all fixed at construction. The shorter
 * constructors supply either the description or the options themselves and then delegate to the
 * full constructor.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

public class Macro {

  private final @NotNull String myName;
  private final @NotNull String myDescription;
  private final @NotNull MacroOption[] myOptions;

  public Macro(
    @NotNull String name,
    @NotNull String description,
    @NotNull MacroOption[] options) {

    myName = name;
    myDescription = description;
    myOptions = Preconditions2.requireNonEmpty(options);
  }

  /**
   * The macro is described by its first option's description.
   */
  public Macro(
    @NotNull String name,
    @NotNull MacroOption[] options) {
    // The array passes through requireNonEmpty before element [0] is read, and the full
    // constructor checks the same array again.
    this(name, Preconditions2.requireNonEmpty(options)[0].myDescription, options);
  }

  public Macro(
    @NotNull String name,
    @NotNull String description) {
    // A macro built this way gets exactly one option, with empty option text and an empty
    // description, so getOptions returns a one-element array.
    this(name, description, new MacroOption[] { new MacroOption("", "") });
  }

  public final @NotNull String getName() {
    return myName;
  }

  /**
   * Unlike the other two getters this one is not final, so it is the only one a subclass can
   * override.
   */
  public @NotNull String getDescription() {
    return myDescription;
  }

  public final @NotNull MacroOption[] getOptions() {
    return myOptions;
  }
}

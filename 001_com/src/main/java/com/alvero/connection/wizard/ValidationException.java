/*
 * Checked error carrying a user-facing message and the form component it refers to.
 */
package com.alvero.connection.wizard;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ValidationException extends Exception {
  @NotNull
  public final String message;
  @NotNull
  public final JComponent component;

  public ValidationException(@NotNull final String message, @NotNull final JComponent component) {
    // The text lives only in this field and is not passed to Exception, so getMessage() returns
    // null.
    this.message = message;
    this.component = component;
  }
}

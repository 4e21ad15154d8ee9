/*
 * Checked exception that carries the ControllerSession whose operation failed, so handlers can
 * report the endpoint and credentials involved. Both constructors reject a null session or
 * message, and the two-argument form delegates with a null cause.
 */
package com.alvero.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ControllerException2 extends Exception {
  /**
   * Public and final so catch blocks can read the failing session directly.
   */
  @NotNull
  public final ControllerSession settings;

  public ControllerException2(@NotNull ControllerSession settings, @NotNull String message, @Nullable Throwable cause) {
    if (settings == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (message == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    super(message, cause);
    this.settings = settings;
  }

  public ControllerException2(@NotNull ControllerSession settings, @NotNull String message) {
    if (settings == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (message == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this(settings, message, (Throwable) null);
  }
}

/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.alvero.api.controller;

import com.alvero.annotations.NotNull;

public class ControllerException extends RuntimeException {

  public ControllerException(@NotNull String message) {
    super(message);
  }
}

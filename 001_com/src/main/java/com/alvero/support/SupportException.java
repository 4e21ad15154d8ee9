package com.alvero.support;

import java.io.IOException;

/**
 * An IOException, so it goes through the same checked handling as other I/O failures.
 */
public final class SupportException extends IOException {
  public SupportException(String message) {
    super(message);
  }
}

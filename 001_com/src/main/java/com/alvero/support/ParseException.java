package com.alvero.support;

import java.io.IOException;

/**
 * Text that cannot be parsed, such as a licence server reply. An IOException, so it goes through
 * the same checked handling as other I/O failures.
 */
public class ParseException extends IOException {
  /**
   * The message is the only detail kept; there is no cause.
   */
  public ParseException(String message) {
    super(message);
  }
}

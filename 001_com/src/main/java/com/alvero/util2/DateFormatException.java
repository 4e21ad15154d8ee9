/*
 * Checked IOException signalling that date or millisecond text could not be parsed.
 */
package com.alvero.util2;

import java.io.IOException;

public final class DateFormatException extends IOException {
  public DateFormatException(String message) {
    super(message);
  }
}

package com.alvero.util2;

import com.alvero.annotations.Nullable;
import com.alvero.support.UnexpectedValueException;

/**
 * Thrown where a value is not one of those the code handles, such as a switch that meets an
 * unknown constant; the message describes the value.
 */
public class UnsupportedOsException extends UnexpectedValueException {
  public UnsupportedOsException(@Nullable Object value) {
    super(value);
  }

  /**
   * Keeps the numeric value as a number for the message.
   */
  public UnsupportedOsException(long value) {
    super(value);
  }
}

package com.alvero.util;

import com.alvero.annotations.Nullable;
import com.alvero.support.UnexpectedValueException;

/**
 * An {@link UnexpectedValueException} under the name that some panels throw.
 */
public class NegativeValueException extends UnexpectedValueException {
  /**
   * The value may be null; it is handed on as it is.
   */
  public NegativeValueException(@Nullable Object value) {
    super(value);
  }

  public NegativeValueException(long value) {
    super(value);
  }
}

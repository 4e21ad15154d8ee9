package com.alvero.util2;

import com.alvero.support.UnexpectedValueException;

/** An index out of the range of a table: an {@link UnexpectedValueException} naming the index. */
public class InvalidIndexException extends UnexpectedValueException {
  /**
   * Takes a long, so both int and long indexes fit.
   */
  public InvalidIndexException(long index) {
    super(index);
  }
}

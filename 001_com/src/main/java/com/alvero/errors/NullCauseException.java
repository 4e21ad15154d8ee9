/*
 * Wrapper whose cause is null and whose message also starts as null.
 */
package com.alvero.errors;

final public class NullCauseException extends WrapperException {
  public NullCauseException() {
    super(null);
  }
}

package com.alvero.util2;

/**
 * A failure inside the program that no user action causes, such as a state the code never expects.
 */
public class InternalException extends RuntimeException {
  /**
   * Without a message, the fixed text "internal error" is used.
   */
  public InternalException() {
    super("internal error");
  }

  public InternalException(String message) {
    super(message);
  }
}

package com.alvero.support;

/**
 * A malformed attribute text: a {@link ParseException}, so an IOException too, and goes through the
 * same checked handling as other I/O failures.
 */
public final class SupportException extends ParseException {
  public SupportException(String message) {
    super(message);
  }
}

package com.alvero.support;

import com.alvero.annotations.Nullable;

/**
 * Exception for situations where the real value doesn't match the value expected according to code logic.
 */
public class UnexpectedValueException extends RuntimeException {
  /**
   * @param value real value that doesn't match with the expected value 
   */
  public UnexpectedValueException(@Nullable Object value) {
    super("unexpected value: " + describe(value));
  }

  public UnexpectedValueException(@Nullable Object value1, @Nullable Object value2) {
    super("unexpected values:\nvalue1: " + describe(value1) + "\nvalue2: " + describe(value2));
  }

  public UnexpectedValueException(long value) {
    super("unexpected value: " + value);
  }

  private static String describe(@Nullable Object value) {
    if (value == null) {
      return "null";
    }
    if (value instanceof Class) {
      return value.toString();
    }
    if (value instanceof String) {
      // Strings are quoted so empty or whitespace values stay visible in the message.
      return '"' + (String) value + '"'; 
    }
    
    StringBuilder b = new StringBuilder();
    b.append("class=");
    b.append(value.getClass().getName());

    // A failing toString must not stop the exception from being built; the class name is still
    // reported.
    try {
      String s = value.toString();
      b.append(" toString=");
      b.append(s);
    }
    catch (Throwable ignored) { }

    return b.toString();
  }

}

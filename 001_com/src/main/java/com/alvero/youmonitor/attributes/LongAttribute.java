/*
 * Immutable attribute wrapping one long; toString prints it in decimal form.
 */
package com.alvero.youmonitor.attributes;

/**
 * @see Attribute
 *
 */
public class LongAttribute implements Attribute {
  public final long value;

  public LongAttribute(long value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return Long.toString(value);
  }
}

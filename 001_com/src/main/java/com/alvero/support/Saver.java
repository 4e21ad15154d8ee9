package com.alvero.support;

import com.alvero.annotations.Nullable;

/**
 * A {@link Pair} under the name that the license and report code uses.
 */
public class Saver<A, B> extends Pair<A, B> {
  /**
   * Either half may be null, such as a parse result with only a value or only an error.
   */
  public Saver(@Nullable A first, @Nullable B second) {
    super(first, second);
  }

  /** Either half may be absent here (a key without a server, a value without an error). */
  @Override
  @Nullable
  public B getSecond() {
    // Overridden to the nullable getter, since a pair here may lack its second half.
    return getSecondNullable();
  }

  /** The parsed value, or null where parsing failed. */
  @Nullable
  public A getValue() {
    // The first half, read where the pair holds a parse result.
    return getFirstNullable();
  }

  /** The message of a failed parse, or null. */
  @Nullable
  public B getError() {
    return getSecondNullable();
  }
}

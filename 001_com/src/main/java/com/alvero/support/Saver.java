package com.alvero.support;

import com.alvero.annotations.Nullable;

/**
 * A {@link Pair} under the name that the license and report code uses.
 */
public class Saver<A, B> extends Pair<A, B> {
  public Saver(@Nullable A first, @Nullable B second) {
    super(first, second);
  }
}

package com.alvero.support;

import com.alvero.annotations.Nullable;

/**
 * A {@link LazyValue} for callers that name the factory method {@code compute}: computed once on
 * the first {@link #get}, with the same (not thread-safe) contract.
 */
public abstract class Lazy<T> extends LazyValue<T> {
  @Nullable
  protected abstract T compute();

  @Override
  @Nullable
  protected final T create() {
    // Final, so subclasses give only compute; a null result is passed on as the value.
    return compute();
  }
}

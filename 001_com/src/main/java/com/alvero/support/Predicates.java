package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.util.function.Predicate;

public final class Predicates {
  private Predicates() {
  }

  /** A filter that lets everything pass. */
  @NotNull
  public static <T> Predicate<T> alwaysTrue() {
    // The argument is never looked at, so null passes too.
    return t -> true;
  }
}

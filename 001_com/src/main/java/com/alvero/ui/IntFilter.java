package com.alvero.ui;

/**
 * Predicate over a primitive int, so values are never boxed.
 */
@FunctionalInterface
public interface IntFilter {
  boolean accept(int value);
}

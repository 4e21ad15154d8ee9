package com.alvero.ui;

/** Accepts or rejects an index (a sample, an event); {@link IntFilter} is one. */
@FunctionalInterface
public interface IndexFilter {
  /**
   * True keeps the index; the caller decides what the index counts.
   */
  boolean accept(int index);
}

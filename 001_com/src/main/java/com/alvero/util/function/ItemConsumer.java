package com.alvero.util.function;

/**
 * Receives the items of a collection one at a time.
 */
@FunctionalInterface
public interface ItemConsumer<T> {
  /**
   * Returns nothing, so unlike EntryVisitor it cannot stop a walk early.
   */
  void accept(T item);
}

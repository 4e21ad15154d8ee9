package com.alvero.g.d.collections;

/** For iterator pattern */
public interface ArrayCursor extends IntCursor {
  /** @return true iff {@link #current()} returns element */
  @Override
  public default boolean moveNext() { return hasNext(); }

  /**
   * Valid only after moveNext() has returned true.
   */
  @Override
  public default int current() { return getCurrent(); }
}

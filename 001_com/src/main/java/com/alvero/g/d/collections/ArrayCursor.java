package com.alvero.g.d.collections;

/** For iterator pattern */
public interface ArrayCursor {
  /** @return true iff {@link #current()} returns element */
  public boolean moveNext();

  /**
   * Valid only after moveNext() has returned true.
   */
  public int current();
}

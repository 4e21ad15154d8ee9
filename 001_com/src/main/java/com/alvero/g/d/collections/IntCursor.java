package com.alvero.g.d.collections;

/**
 * A cursor starts before its first element; advance must return true before index is read.
 */
public interface IntCursor {
  public boolean advance();
  public int index();
}

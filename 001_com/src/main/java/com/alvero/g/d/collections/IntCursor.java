package com.alvero.g.d.collections;

/**
 * A cursor starts before its first element; advance must return true before index is read.
 * The collection readers name the step advance, moveNext or hasNext, and the element index, current
 * or getCurrent: each cursor implements one name of each, the others hand on to it.
 */
public interface IntCursor {
  public default boolean advance() { return moveNext(); }
  public default int index() { return current(); }

  public default boolean moveNext() { return hasNext(); }
  public default boolean hasNext() { return advance(); }

  public default int current() { return getCurrent(); }
  public default int getCurrent() { return index(); }

  public default boolean next() { return advance(); }
  public default int currentId() { return index(); }
}

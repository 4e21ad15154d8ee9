/*
 * Wraps a subclass's advance step so that moveNext stops at the first element id already yielded.
 * This ends walks over cyclic or shared links.
 */
package com.alvero.g.d.collections;

import app.hash.IntBitSet;

public abstract class VisitTrackingCursor implements EntryCursor {
  private final IntBitSet visited = new IntBitSet();

  @Override
  public final boolean moveNext() {
    boolean advanced = advance();
    if (advanced) {
      int current = current();
      // stop on an element seen before
      if (this.visited.contains(current))
        return false;
      this.visited.add(current);
    }
    return advanced;
  }

  public abstract boolean advance();
}

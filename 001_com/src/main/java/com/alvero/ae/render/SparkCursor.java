/*
 * Mutable cursor state: an element, an index and three flags, which reset restores to null, -1 and
 * false.
 */
package com.alvero.ae.render;

public final class SparkCursor<ElementType> {
  public ElementType element;
  public boolean found;
  public boolean pending;
  public int index;

  public boolean done;

  public SparkCursor() {
    reset();
  }

  public final void reset() {
    element = null;
    found = false;
    index = -1;
    done = false;
    pending = false;
  }
}

package collections.primitive;

import app.hash.FrameStack;

/**
 * An int-to-int map ({@link FrameStack}) under the name the event views use for the event-row to
 * table-id index; at(key) reads the value, 0 for a key never put.
 */
public class IntMap extends FrameStack {
  public int at(final int key) {
    // Gives the same value as get; only the name differs.
    return get(key);
  }
}

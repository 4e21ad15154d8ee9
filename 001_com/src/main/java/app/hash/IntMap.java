package app.hash;

/**
 * An {@link IntObjectMap} under the name that the views and inspections use; where it groups ids
 * by a key, its values are {@link IntBuffer}s and {@link #forEach(IntMapVisitor)} walks them.
 */
public class IntMap<V> extends IntObjectMap<V> {
  public IntMap() {
    super();
  }

  public IntMap(final int initialCapacity) {
    super(initialCapacity);
  }

  public IntMap(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  /** The name or path stored for the id, or null. */
  public V getText(final int key) { return get(key); }

  /** Visits each key with its id list until the visitor returns false; returns whether all were visited. */
  public boolean forEach(final IntMapVisitor visitor) {
    return forEachEntry((key, value) -> visitor.visit(key, (IntBuffer)value));
  }
}

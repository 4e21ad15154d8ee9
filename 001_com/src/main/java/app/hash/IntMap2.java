package app.hash;

/**
 * An {@link IntObjectMap} under the name that the allocation writers use.
 */
public class IntMap2<V> extends IntObjectMap<V> {
  public IntMap2() {
    super();
  }

  public IntMap2(final int initialCapacity) {
    super(initialCapacity);
  }

  public V set(final int key, final V value) {
    return put(key, value);
  }
}

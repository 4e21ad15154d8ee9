package app.hash;

/**
 * A {@link ByteHashMap} under the name that the heap counters use.
 */
public class ByteMap extends ByteHashMap {
  public ByteMap() {
    super();
  }

  public ByteMap(final int initialCapacity) {
    super(initialCapacity);
  }

  public ByteMap(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }
}

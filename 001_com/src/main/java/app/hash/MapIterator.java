package app.hash;

/**
 * Walks the entries of an {@link IntObjectMap}: {@link #advance} moves to the next entry, after
 * which {@link #key} and {@link #value} give it. The map must not change during the walk.
 */
public final class MapIterator<V> {
  private final IntObjectMap<V> map;
  private int index;

  MapIterator(final IntObjectMap<V> map) {
    this.map = map;
    // Starts past the last slot and walks down, so entries come in descending slot order.
    this.index = map.states.length;
  }

  public boolean hasNext() {
    return nextIndex() >= 0;
  }

  public void advance() {
    final int next = nextIndex();
    if (next < 0) {
      throw new java.util.NoSuchElementException();
    }
    index = next;
  }

  /**
   * Valid only after advance has moved to an entry.
   */
  public int key() {
    return map.keys[index];
  }

  @SuppressWarnings("unchecked")
  public V value() {
    return (V)map.values[index];
  }

  private int nextIndex() {
    for (int i = index - 1; i >= 0; i--) {
      // Only slots in state 1 are returned as entries.
      if (map.states[i] == 1) {
        return i;
      }
    }
    return -1;
  }
}

package a.a;

/**
 * Walks the entries of an {@link ak}: {@link #atW()} moves to the next one, whose key and value
 * {@link #ajd()} and {@link #aje()} give.
 */
public final class am<V> {
  private final int[] keys;
  private final ak<V> map;
  private int index = -1;

  am(final ak<V> map) {
    this.map = map;
    this.keys = map.keys();
  }

  public boolean hasNext() {
    return index + 1 < keys.length;
  }

  public void atW() {
    index++;
  }

  public void ato() { atW(); }

  public int ajd() {
    return keys[index];
  }

  public V aje() {
    return map.get(keys[index]);
  }

  public int aiw() { return ajd(); }

  public V RC() { return aje(); }
}

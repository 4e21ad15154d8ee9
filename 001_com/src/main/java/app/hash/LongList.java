package app.hash;

/**
 * A {@link LongArray} under the name that the per-thread metrics use.
 */
public class LongList extends LongArray {
  public LongList() {
    super();
  }

  public LongList(final int initialCapacity) {
    super(initialCapacity);
  }
}

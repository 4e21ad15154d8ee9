package app.hash;

/**
 * A {@link LongArray} under the name that the allocation totals use.
 */
public class LongArrayList extends LongArray {
  /**
   * Starts with room for 16 elements, the LongArray default.
   */
  public LongArrayList() {
    super();
  }

  public LongArrayList(final int initialCapacity) {
    super(initialCapacity);
  }
}

package app.hash;

/**
 * A {@link LongArray} under the name that the allocation statistics use.
 */
public class ValueArray extends LongArray {
  /**
   * Starts with room for 16 elements, the LongArray default.
   */
  public ValueArray() {
    super();
  }

  public ValueArray(final int initialCapacity) {
    super(initialCapacity);
  }
}

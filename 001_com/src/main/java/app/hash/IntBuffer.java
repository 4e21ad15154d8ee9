package app.hash;

/**
 * An {@link IntList} under the name that the heap code uses for the id lists it collects.
 */
public class IntBuffer extends IntList {
  /** A shared empty buffer, for lookups that find nothing; it is never added to. */
  public static final IntBuffer EMPTY = new IntBuffer(0);

  public IntBuffer() {
    super();
  }

  public IntBuffer(final int initialCapacity) {
    super(initialCapacity);
  }

  public void put(final int value) {
    add(value);
  }
}

package app.hash;

/**
 * An {@link IntList} under the name that the heap code uses for the id lists it collects.
 */
public class IntBuffer extends IntList {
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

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

  public int getAt(final int index) { return get(index); }

  /** The backing array; only its first {@link #size()} slots are values. */
  public int[] rawArray() { return data; }

  /** Replaces the contents with those of the other buffer. */
  public void copyFrom(final IntList other) {
    clear();
    addAll(other);
  }
}

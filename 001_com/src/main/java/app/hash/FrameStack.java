package app.hash;

/**
 * An {@link IntIntMap} under the name that the call tree code uses: counts per frame or method id.
 */
public class FrameStack extends IntIntMap {
  public FrameStack() {
    super();
  }

  public FrameStack(final int initialCapacity) {
    super(initialCapacity);
  }

  public FrameStack(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  /** Called once all entries are in: compacts the table for the lookups that follow. */
  public void build() { compact(); }

  public int addCount(final int key, final int delta) {
    return add(key, delta);
  }

  public int getCount(final int key) {
    return get(key);
  }

  /** The value stored for the frame: what the stack builder recorded for it. */
  public int stackIndexOf(final int key) {
    return get(key);
  }

  /** Stores the value for the key (put), as the call delta maps its indices. */
  public int record(final int key, final int value) {
    return put(key, value);
  }

  public int indexOf(final int key) {
    return get(key);
  }

  public int depthOf(final int key) {
    return get(key);
  }

  public int depthAt(final int key) {
    return get(key);
  }

  /** Visits each key until the procedure returns false; returns whether all were visited. */
  public boolean forEachWhile(final IntProcedure procedure) {
    return forEachKey(procedure);
  }

  public int[] toArray() {
    return keys();
  }
}

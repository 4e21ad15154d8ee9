package app.hash;

/**
 * A hash-based map from keys of type int to elements
 * of type byte. {@link #put} returns the
 * previous value associated with specified key, or zero
 * if there was no mapping for the key.
 */
public class ByteHashMap extends AbstractIntHashTable {
  /** The values of the map. */
  protected transient byte[] values;

  /** Creates a new <code>ByteHashMap</code> instance with the default
    * capacity and load factor. */
  public ByteHashMap() {
    super();
  }

  public ByteHashMap(final int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Creates a new <code>ByteHashMap</code> instance with the specified
   * capacity and load factor.
   */
  public ByteHashMap(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public ByteHashMap(final IntHasher hasher) { super(hasher); }

  public ByteHashMap(final int initialCapacity, final IntHasher hasher) { super(initialCapacity, hasher); }

  public ByteHashMap(final int initialCapacity, final float loadFactor, final IntHasher hasher) {
    super(initialCapacity, loadFactor, hasher);
  }

  /**
   * The copy gets its own values array, so writes to one map do not show in the other; the keys
   * and states are handled by the superclass clone.
   */
  public Object clone() {
    final ByteHashMap map = (ByteHashMap) super.clone();
    map.values = this.values.clone();
    return map;
  }

  @Override
  protected int allocateKeys(final int count) {
    // Values are sized from the capacity the superclass actually allocated, so the keys, states
    // and values arrays always have the same length.
    final int actual = super.allocateKeys(count);
    values = new byte[actual];
    return actual;
  }

  /**
   * Associates the specified value with the specified key in this map.
   * If the map previously contained a mapping for
   * the key, the old value is replaced by the specified value.  (A map
   * <tt>m</tt> is said to contain a mapping for a key <tt>k</tt> if and only
   * if {@link #containsKey(int)  m.containsKey(k)} would return
   * <tt>true</tt>.)
   *
   * @param key key with which the specified value is to be associated
   * @param value value to be associated with the specified key
   * @return the previous value associated with <tt>key</tt>, or <tt>zero</tt>
   * if there was no mapping for <tt>key</tt>.
   */
  public byte put(final int key, final byte value) {
    byte previous = 0;
    boolean isNewMapping = true;
    // A negative result means the key is already stored: a key at slot 5 comes back as -6, and
    // line 73 turns it back into 5.
    int index = findInsertSlot(key);

    if (index < 0) {
      // Already contained - modify existing entry
      index = -index -1;
      previous = this.values[index];
      isNewMapping = false;
    }

    // The state is read before it is overwritten, so consumeFreeSlot can tell a free slot (0) from
    // a reused removed slot (2).
    final byte st = this.states[index];
    this.keys[index] = key;
    this.states[index] = 1;
    this.values[index] = value;

    // Only a new mapping uses up a slot; replacing a value leaves the bookkeeping unchanged.
    if (isNewMapping) {
      consumeFreeSlot(st == 0);
    }

    return previous;
  }

  @Override
  protected void rehash(final int newCapacity) {
    final int oldCapacity = this.keys.length;
    final int oldKeys[] = this.keys;
    final byte oldVals[] = this.values;
    final byte oldFull[] = this.states;

    // The new arrays must be in place before reinsertion, because findInsertSlot probes this.keys
    // and this.states.
    this.keys = new int[newCapacity];
    this.values = new byte[newCapacity];
    this.states = new byte[newCapacity];

    // Only full slots (state 1) are copied, so removed slots are dropped and their probe chains
    // shortened.
    for (int i = oldCapacity; i-- > 0; ) {
      if (oldFull[i] == 1) {
        final int o = oldKeys[i];
        final int index = findInsertSlot(o);
        this.keys[index] = o;
        this.values[index] = oldVals[i];
        this.states[index] = 1;
      }
    }
  }

  /**
   * <p>Returns the value to which the specified key is mapped in this
   * hash map, or <code>zero</code> if the map contains no mapping for this key.
   * A return value of <code>zero</code> does not <i>necessarily</i>
   * indicate that the map contains no mapping for the key; it is also
   * possible that the map explicitly maps the key to <code>zero</code>.
   * The {@link #containsKey containsKey} operation may be used to
   * distinguish these two cases.
   *
   * <p>More formally, if this map contains a mapping from a key
   * <code>k</code> to a value <code>v</code> such that <code>(key==k)</code>,
   * then this method returns <code>v</code>; otherwise it returns
   * <code>zero</code>.  (There can be at most one such mapping.)
   *
   * @param key key whose associated value is to be returned.
   * @return the value to which the specified key is mapped, or
   * <tt>zero</tt> if this map contains no mapping for the key.
   * @see #put(int, byte)
   */
  public byte get(final int key) {
    final int index = findIndex(key);
    // An absent key and a key mapped to zero both return 0 here; use containsKey to tell them
    // apart.
    return index < 0 ? 0 : this.values[index];
  }

  public void clear()
  {
    super.clear();
    final int keys[] = this.keys;
    final byte values[] = this.values;
    final byte full[] = this.states;
    for (int i = keys.length; i-- > 0;) {
      keys[i] = 0;
      values[i] = 0;
      full[i] = 0;
    }
  }

  public byte remove(final int key) {
    byte prev = 0;
    final int index = findIndex(key);

    if (index >= 0) {
      prev = this.values[index];

      // Present, remove it
      removeAt(index);
    }

    return prev;
  }

  public boolean equals(final Object o) {
    throw new UnsupportedOperationException();
  }

  public int hashCode() {
    return 0;
  }

  @Override
  protected void removeAt(final int index) {
    super.removeAt(index);
    // The byte of a removed slot is reset to 0 as well, after the superclass has cleared the key.
    values[index] = 0;
  }

  public boolean containsKey(final int key) { return contains(key); }

  /**
   * Adds the value to the one already mapped to the key,
   * or puts it if the key has no mapping yet.
   */
  public void addToValue(final int key, final byte value) {
    // An absent key is stored through put with the value unchanged, so the first add acts like a
    // put.
    final int index = findIndex(key);
    if (index < 0) {
      put(key, value);
    } else {
      // Byte addition wraps around: 120 plus 10 stores -126.
      values[index] += value;
    }
  }
}

package app.hash;

import java.util.Arrays;

/**
 * A hash map from int keys to long values; a missing key reads as 0.
 */
public class IntLongMap extends AbstractIntHashTable {
  protected transient long[] values;

  public IntLongMap() {
    super();
  }

  public IntLongMap(final int initialCapacity) {
    super(initialCapacity);
  }

  public IntLongMap(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  @Override
  public Object clone() {
    final IntLongMap map = (IntLongMap)super.clone();
    map.values = this.values.clone();
    return map;
  }

  @Override
  protected int allocateKeys(final int count) {
    final int actual = super.allocateKeys(count);
    values = new long[actual];
    return actual;
  }

  @Override
  protected void rehash(final int newCapacity) {
    final int oldCapacity = this.keys.length;
    final int[] oldKeys = this.keys;
    final long[] oldValues = this.values;
    final byte[] oldStates = this.states;

    this.keys = new int[newCapacity];
    this.values = new long[newCapacity];
    this.states = new byte[newCapacity];

    for (int i = oldCapacity; i-- > 0; ) {
      if (oldStates[i] == 1) {
        final int index = findInsertSlot(oldKeys[i]);
        this.keys[index] = oldKeys[i];
        this.values[index] = oldValues[i];
        this.states[index] = 1;
      }
    }
  }

  /** Maps the key to the value; returns the value it had, or 0. */
  public long put(final int key, final long value) {
    int index = findInsertSlot(key);
    if (index < 0) {
      index = -index - 1;
      final long previous = values[index];
      values[index] = value;
      return previous;
    }
    final byte state = states[index];
    keys[index] = key;
    states[index] = 1;
    values[index] = value;
    consumeFreeSlot(state == 0);
    return 0;
  }

  /** The value of the key, or 0. */
  public long get(final int key) {
    final int index = findIndex(key);
    return index < 0 ? 0 : values[index];
  }

  public boolean containsKey(final int key) {
    return contains(key);
  }

  /** Adds delta to the value of the key, which starts at 0; returns the new value. */
  public long add(final int key, final long delta) {
    final int index = findIndex(key);
    if (index < 0) {
      put(key, delta);
      return delta;
    }
    return values[index] += delta;
  }

  public long update(final int key, final long delta) {
    return add(key, delta);
  }

  /** Keeps the larger of the value of the key and the given one; returns the result. */
  public long merge(final int key, final long value) {
    final int index = findIndex(key);
    if (index < 0) {
      put(key, value);
      return value;
    }
    return values[index] = Math.max(values[index], value);
  }

  /** Removes the key; returns the value it had, or 0. */
  public long remove(final int key) {
    final int index = findIndex(key);
    if (index < 0) {
      return 0;
    }
    final long previous = values[index];
    removeAt(index);
    return previous;
  }

  @Override
  protected void removeAt(final int index) {
    super.removeAt(index);
    keys[index] = 0;
    values[index] = 0;
  }

  @Override
  public void clear() {
    super.clear();
    Arrays.fill(keys, 0);
    Arrays.fill(values, 0);
    Arrays.fill(states, (byte)0);
  }

  /** The keys, in no particular order. */
  public int[] keys() {
    final int[] result = new int[size()];
    for (int i = states.length, j = 0; i-- > 0; ) {
      if (states[i] == 1) {
        result[j++] = keys[i];
      }
    }
    return result;
  }

  /** Visits each entry until the procedure returns false; returns whether all were visited. */
  public boolean forEachEntry(final IntLongProcedure procedure) {
    for (int i = states.length; i-- > 0; ) {
      if (states[i] == 1 && !procedure.execute(keys[i], values[i])) {
        return false;
      }
    }
    return true;
  }

  public boolean forEach(final IntLongProcedure procedure) {
    return forEachEntry(procedure);
  }

  /** Rehashes into the smallest table that holds the entries, dropping removed slots. */
  public void compact() {
    rehash(nextPrime(Math.max(5, (int)Math.ceil(size() / loadFactor) + 1)));
    free = capacity() - size();
    maxSize = Math.min(capacity() - 1, (int)(capacity() * loadFactor));
  }
}

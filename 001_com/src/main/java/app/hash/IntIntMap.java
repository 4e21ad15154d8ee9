package app.hash;

import java.util.Arrays;

/**
 * A hash map from int keys to int values; a missing key reads as 0.
 */
public class IntIntMap extends AbstractIntHashTable {
  protected transient int[] values;

  public IntIntMap() {
    super();
  }

  public IntIntMap(final int initialCapacity) {
    super(initialCapacity);
  }

  public IntIntMap(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  @Override
  public Object clone() {
    final IntIntMap map = (IntIntMap)super.clone();
    map.values = this.values.clone();
    return map;
  }

  @Override
  protected int allocateKeys(final int count) {
    final int actual = super.allocateKeys(count);
    values = new int[actual];
    return actual;
  }

  @Override
  protected void rehash(final int newCapacity) {
    final int oldCapacity = this.keys.length;
    final int[] oldKeys = this.keys;
    final int[] oldValues = this.values;
    final byte[] oldStates = this.states;

    this.keys = new int[newCapacity];
    this.values = new int[newCapacity];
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
  public int put(final int key, final int value) {
    int index = findInsertSlot(key);
    if (index < 0) {
      index = -index - 1;
      final int previous = values[index];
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
  public int get(final int key) {
    final int index = findIndex(key);
    return index < 0 ? 0 : values[index];
  }

  /** The table row of a row, where the map holds a row index. */
  public int tableRowOf(final int row) { return get(row); }

  public int getInt(final int key) { return get(key); }

  public boolean containsKey(final int key) {
    return contains(key);
  }

  /** Adds delta to the value of the key, which starts at 0; returns the new value. */
  public int add(final int key, final int delta) {
    final int index = findIndex(key);
    if (index < 0) {
      put(key, delta);
      return delta;
    }
    return values[index] += delta;
  }

  public int increment(final int key, final int delta) {
    return add(key, delta);
  }

  public int adjust(final int key, final int delta) {
    return add(key, delta);
  }

  /** Removes the key; returns the value it had, or 0. */
  public int remove(final int key) {
    final int index = findIndex(key);
    if (index < 0) {
      return 0;
    }
    final int previous = values[index];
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
  public boolean forEachEntry(final IntIntProcedure procedure) {
    for (int i = states.length; i-- > 0; ) {
      if (states[i] == 1 && !procedure.execute(keys[i], values[i])) {
        return false;
      }
    }
    return true;
  }

  public boolean forEach(final IntIntProcedure procedure) {
    return forEachEntry(procedure);
  }

  /** Replaces each value by what the function makes of it. */
  public void transformValues(final IntUnaryFunction function) {
    for (int i = states.length; i-- > 0; ) {
      if (states[i] == 1) {
        values[i] = function.execute(values[i]);
      }
    }
  }

  /** Rehashes into the smallest table that holds the entries, dropping removed slots. */
  public void compact() {
    rehash(nextPrime(Math.max(5, (int)Math.ceil(size() / loadFactor) + 1)));
    free = capacity() - size();
    maxSize = Math.min(capacity() - 1, (int)(capacity() * loadFactor));
  }
}

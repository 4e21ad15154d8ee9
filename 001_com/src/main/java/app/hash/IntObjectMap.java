package app.hash;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.IntFunction;

/**
 * A hash map from int keys to objects.
 */
public class IntObjectMap<V> extends AbstractIntHashTable {
  protected transient Object[] values;

  public IntObjectMap() {
    super();
  }

  public IntObjectMap(final int initialCapacity) {
    super(initialCapacity);
  }

  public IntObjectMap(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  @Override
  public Object clone() {
    @SuppressWarnings("unchecked") final IntObjectMap<V> map = (IntObjectMap<V>)super.clone();
    map.values = this.values.clone();
    return map;
  }

  @Override
  protected int allocateKeys(final int count) {
    final int actual = super.allocateKeys(count);
    values = new Object[actual];
    return actual;
  }

  @Override
  protected void rehash(final int newCapacity) {
    final int oldCapacity = this.keys.length;
    final int[] oldKeys = this.keys;
    final Object[] oldValues = this.values;
    final byte[] oldStates = this.states;

    this.keys = new int[newCapacity];
    this.values = new Object[newCapacity];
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

  /** Maps the key to the value; returns the value it had, or null. */
  @SuppressWarnings("unchecked")
  public V put(final int key, final V value) {
    int index = findInsertSlot(key);
    if (index < 0) {
      index = -index - 1;
      final V previous = (V)values[index];
      values[index] = value;
      return previous;
    }
    final byte state = states[index];
    keys[index] = key;
    states[index] = 1;
    values[index] = value;
    consumeFreeSlot(state == 0);
    return null;
  }

  /** The value of the key, or null. */
  @SuppressWarnings("unchecked")
  public V get(final int key) {
    final int index = findIndex(key);
    return index < 0 ? null : (V)values[index];
  }

  public V lookup(final int key) { return get(key); }

  public V find(final int key) {
    return get(key);
  }

  public boolean containsKey(final int key) {
    return contains(key);
  }

  /** Removes the key; returns the value it had, or null. */
  @SuppressWarnings("unchecked")
  public V remove(final int key) {
    final int index = findIndex(key);
    if (index < 0) {
      return null;
    }
    final V previous = (V)values[index];
    removeAt(index);
    return previous;
  }

  @Override
  protected void removeAt(final int index) {
    super.removeAt(index);
    keys[index] = 0;
    values[index] = null;
  }

  @Override
  public void clear() {
    super.clear();
    Arrays.fill(keys, 0);
    Arrays.fill(values, null);
    Arrays.fill(states, (byte)0);
  }

  /** The value of the key, put there first from the function where the key has none. */
  public V computeIfAbsent(final int key, final IntFunction<? extends V> function) {
    V value = get(key);
    if (value == null) {
      value = function.apply(key);
      put(key, value);
    }
    return value;
  }

  /** An iterator over the entries, in no particular order. */
  public MapIterator<V> entryIterator() {
    return new MapIterator<>(this);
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

  /** The values, in the order of {@link #keys()}, in the given array where they fit. */
  @SuppressWarnings("unchecked")
  public V[] values(V[] array) {
    if (array.length < size()) {
      array = (V[])Array.newInstance(array.getClass().getComponentType(), size());
    }
    for (int i = states.length, j = 0; i-- > 0; ) {
      if (states[i] == 1) {
        array[j++] = (V)values[i];
      }
    }
    return array;
  }

  public V[] toArray(final V[] array) {
    return values(array);
  }

  /** The values, in the order of {@link #keys()}. */
  @SuppressWarnings("unchecked")
  public Object[] valuesArray() { return values((V[]) new Object[0]); }

  /** Visits each entry until the procedure returns false; returns whether all were visited. */
  @SuppressWarnings("unchecked")
  public boolean forEachEntry(final IntObjectProcedure<? super V> procedure) {
    for (int i = states.length; i-- > 0; ) {
      if (states[i] == 1 && !procedure.execute(keys[i], (V)values[i])) {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public void forEachValue(final Consumer<? super V> action) {
    for (int i = states.length; i-- > 0; ) {
      if (states[i] == 1) {
        action.accept((V)values[i]);
      }
    }
  }
  public void visitAll(final Consumer<? super V> action) { forEachValue(action); }



  public void forEach(final Consumer<? super V> action) {
    forEachValue(action);
  }

  /** Visits each entry until the procedure returns false (forEachEntry). */
  public boolean forEach(final IntObjectProcedure<? super V> procedure) {
    return forEachEntry(procedure);
  }
}

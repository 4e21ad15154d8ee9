package app.hash;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A hash set of int values. {@link #clear()} consumes O(set.capacity) time,
 * doesn't change the capacity and allows to reuse the set.
 */
public class IntCollection extends AbstractIntHashTable implements Serializable
{
  /** Creates a new <code>IntCollection</code> instance with the default
    * capacity and load factor. */
  public IntCollection() {
    super();
  }

  /**
   * Creates a new <code>IntCollection</code> instance with the specified
   * initial capacity and the default load factor.
   *
   * @param initialCapacity an <code>int</code> value
   */
  public IntCollection(final int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Creates a new <code>IntCollection</code> instance with the specified
   * initial capacity and load factor.
   *
   * @param initialCapacity an <code>int</code> value
   * @param loadFactor a <code>float</code> value
   */
  public IntCollection(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  /**
     * Creates a new <code>IntCollection</code> instance containing the
     * elements of <tt>values</tt>.
     *
     * @param values an array containing the elements.
     */
    public IntCollection(final int[] values) {
        // Capacity comes from the array length; duplicate values in the array collapse into one
        // element.
        this(values.length);
        addAll(values);
    }

  public IntCollection(final IntHasher hasher) { super(hasher); }
  public IntCollection(final int initialCapacity, final IntHasher hasher) { super(initialCapacity, hasher); }
  public IntCollection(final int initialCapacity, final float loadFactor, final IntHasher hasher) { super(initialCapacity, loadFactor, hasher); }
  /**
     * Creates a new <code>IntCollection</code> instance containing the
     * elements of <tt>values</tt>.
     *
     * @param values an array containing the elements.
     */
    public IntCollection(final int[] values, final IntHasher hasher) {
        this(values.length, hasher);
        addAll(values);
    }

  /**
   * Returns an iterator over the elements in this set.
   * @return an <code>Iterator</code> over the set members
   */
  public IntSetIterator iterator() {
    return new IntSetIterator(this);
  }

  /** Visits each element until the procedure returns false; returns whether all were visited. */
  public boolean forEach(final IntProcedure procedure) {
    return forEachKey(procedure);
  }
  public boolean forEachValue(final IntProcedure procedure) { return forEach(procedure); }


  /**
   * Inserts a value into the set.
   *
   * @param obj an <tt>int</tt> value
   * @return true if the set was modified by the add operation
   */
  public boolean add(final int obj)
  {
    final int index = findInsertSlot(obj);

    if (index < 0) {
      return false;  // already present in set, nothing to add
    }

    // The previous state is kept so consumeFreeSlot knows whether a free slot or a removed slot
    // was filled.
    final byte prevState = this.states[index];

    // Inserting new element.
    this.keys[index] = obj;
    this.states[index] = 1;
    consumeFreeSlot(prevState == 0);
    return true;
  }

  @Override
  protected void rehash(final int newCapacity) {
    final int oldCapacity = this.keys.length;
    final int oldKeys[] = this.keys;
    final byte oldFull[] = this.states;

    // The new arrays are assigned before reinsertion because findInsertSlot probes them; removed
    // slots are not carried over.
    this.keys = new int[newCapacity];
    this.states = new byte[newCapacity];

    for (int i = oldCapacity; i-- > 0; ) {
      if (oldFull[i] == 1) {
        final int o = oldKeys[i];
        final int index = findInsertSlot(o);

        this.keys[index] = o;
        this.states[index] = 1;
      }
    }
  }

  /**
   * Returns a new array containing the elements in this set.
   * @return an <code>int[]</code> value
   */
  public int[] toArray()
  {
    final int[] result = new int[size()];
    final int[] keys = this.keys;
    final byte[] states = this.states;
    // The array is filled from the highest slot down, with j counting only full slots, so the
    // result has no fixed order and relies on size() matching the count of full slots.
    for (int i = states.length, j = 0; i-- > 0;) {
      if (states[i] == 1) {
        result[j++] = keys[i];
      }
    }

    return result;
  }

  public void clear()
  {
    // Clearing takes time in proportion to the capacity and keeps the capacity, so the set can be
    // reused.
    super.clear();
    final int keys[] = this.keys;
    final byte full[] = this.states;
    for (int i = keys.length; i-- > 0;) {
      keys[i] = 0;
      full[i] = 0;
    }
  }

  /**
   * Compares the specified object with this set for equality.  Returns
   * <tt>true</tt> if the specified object is also an <tt>IntCollection</tt>, the two sets
   * have the same size, and every member of the specified set is
   * contained in this set (or equivalently, every member of this set is
   * contained in the specified set).
   *
   * @param other object to be compared for equality with this set
   * @return <tt>true</tt> if the specified Object is equal to this set
   */
  public boolean equals(final Object other)
  {
    if (!(other instanceof IntCollection)) {
      return false;
    }
    // Once the sizes match, checking containment in one direction is enough.
    final int otherSize = ((IntCollection) other).size();
    if (otherSize != size()) {
      return false;
    }

    // forEachKey stops at the first key the other set lacks and returns false.
    return forEachKey(new IntProcedure() {
      public final boolean execute(int key) {
        return ((IntCollection) other).contains(key);
      }
    });
  }

  /**
   * Returns the hashcode for the set.  This is defined as the sum
   * total of the hashcodes of all of the elements in the set.
   *
   * @return an <code>int</code> value
   */
  public int hashCode()
  {
    final HashSumAccumulator accumulator = new HashSumAccumulator();
    forEachKey(accumulator);
    return accumulator.getHashSum();
  }

  /** Helper class for {@link #hashCode} */
  private final class HashSumAccumulator implements IntProcedure
  {
    private int hashSum;

    public HashSumAccumulator()  {
      hashSum = 0;
    }

    public int getHashSum()  {
      return hashSum;
    }

    public final boolean execute(final int value) {
      // The sum wraps on int overflow and does not depend on iteration order.
      hashSum += hasher.hashKey(value);
      return true;
    }
  }

  /** {@link #add} under the name of a caller that keeps open tree levels here. */
  public boolean push(final int value) { return add(value); }

  /** {@link #remove} under the same caller's name. */
  public boolean pop(final int value) { return remove(value); }

  public boolean remove(final int obj)
  {
    final int index = findIndex(obj);
    if (index >= 0) {
      removeAt(index);
      return true;
    }

    return false;
  }

  /**
   * Tests the set to determine if all of the elements in
   * <tt>array</tt> are present.
   *
   * @param array array to be tested for containment in this set
   * @return true if all elements were present in the set.
   */
  public boolean containsAll(int[] array)
  {
    // An empty array is always contained.
    for (int i = array.length; i-- > 0;) {
      if (!contains(array[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Adds all of the elements in <tt>array</tt> to this set.
   *
   * @param array collection of elements to add to the set
   * @return true if the set was modified by the add all operation.
   */
  public boolean addAll(int[] array)
  {
    boolean changed = false;

    for (int i = array.length; i-- > 0;) {
      if (add(array[i])) {
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Removes all elements in <tt>array</tt> from the set, if they are present.
   *
   * @param array collection of elements to remove from the set
   * @return true if the set was modified by the remove all operation.
   */
  public boolean removeAll(int[] array)
  {
    boolean changed = false;
    for (int i = array.length; i-- > 0;) {
      if (remove(array[i])) {
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Removes from the set elements not in <tt>array</tt>.
   *
   * @param array collection of elements to be retained in the set
   * @return true if the set was modified by the remove all operation.
   */
  public boolean retainAll(int[] array)
  {
    boolean changed = false;

    // This sorts the caller's array in place, because binarySearch needs sorted input.
    Arrays.sort(array);

    final int[] keys = this.keys;
    final byte[] states = this.states;
    for (int i = keys.length; i-- > 0;) {
      if (states[i] == 1 && Arrays.binarySearch(array, keys[i]) < 0) {
        // The key is read from the slot before removal, since removal zeroes that slot's key.
        remove(keys[i]);
        changed = true;
      }
    }

    return changed;
  }

  /** The greatest element (the last of ids collected in ascending order), or null if the set is empty. */
  @com.alvero.annotations.Nullable2
  public Integer last() {
    if (isEmpty()) {
      return null;
    }
    final int max[] = new int[] { Integer.MIN_VALUE };
    forEachKey(value -> {
      max[0] = Math.max(value, max[0]);
      return true;
    });
    return max[0];
  }

  /** {@link #minKey} under the name of the event views. */
  @com.alvero.annotations.Nullable2
  public Integer firstOrNull() {
    return minKey();
  }

  /**
   * @return minimal element in set, or null if the set is empty
   */
  @com.alvero.annotations.Nullable2
  public Integer minKey() {
    // An empty set yields null rather than the Integer.MAX_VALUE starting value.
    if (isEmpty()) {
      return null;
    }
    // A one-element array lets the anonymous procedure update the running minimum, since it can
    // only capture effectively final locals.
    final int min[] = new int[] { Integer.MAX_VALUE };
    forEachKey(new IntProcedure() {
      public boolean execute(int value) {
        min[0] = Math.min(value, min[0]);
        return true;
      }
    });
    return min[0];
  }

  private void writeObject(ObjectOutputStream stream) { writeElements(stream); }

  private void readObject(ObjectInputStream stream) { readElements(stream); }

  /** Writes the size followed by every element. */
  private void writeElements(ObjectOutputStream stream) {
    try {
      stream.defaultWriteObject();
      // The stream format is: default fields, then the size, then each element as an int.
      // readElements must read in the same order.
      stream.writeInt(size);

      StreamWriteProcedure procedure = new StreamWriteProcedure(stream);
      // A false result means the write procedure stopped on an error, and that procedure's
      // recorded failure is thrown.
      if (!forEachKey(procedure)) {
        throw procedure.failure;
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /** Reads the size followed by every element. */
  private void readElements(ObjectInputStream stream) {
    try {
      stream.defaultReadObject();

      int size = stream.readInt();
      // Space is allocated from the stored size before any element is added.
      allocateKeys(size);

      for (; size-- > 0;) {
        add(stream.readInt());
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /** Rethrows any throwable without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast lets checked exceptions such as IOException pass without being declared.
    // This method never returns normally; the return type only lets callers write "throw
    // rethrow(e)".
    throw (T) thrown;
  }
}

package app.hash;

import java.io.Serializable;

/**
 * Open-addressing hash table of int keys with double hashing.
 * Slot states: 0 - free, 1 - full, 2 - removed.
 */
public abstract class AbstractIntHashTable extends HashTableBase implements IntHasher, Serializable
{
  /**
   * The keys stored in the table.
   */
  transient protected int[] keys;

  /** Customizable hash strategy; the table itself by default. */
  protected IntHasher hasher;

  /**
   * Creates a new <tt>AbstractIntHashTable</tt> instance with the default
   * capacity and load factor.
   */
  public AbstractIntHashTable() {
    super();
    // By default the table hashes for itself, which delegates to HashFunctions.hashInt.
    hasher = this;
  }

  /**
   * Creates a new <tt>AbstractIntHashTable</tt> instance with the specified
   * capacity and the default load factor.
   *
   * @param initialCapacity an <code>int</code> value
   */
  public AbstractIntHashTable(final int initialCapacity)
  {
    super(initialCapacity);
    hasher = this;
  }

  /**
   * Creates a new <tt>AbstractIntHashTable</tt> instance with the specified
   * capacity and load factor.
   *
   * @param initialCapacity used to find a capacity for the table.
   * @param maxLoadFactor used to calculate the threshold over which
   * rehashing takes place.
   */
  public AbstractIntHashTable(final int initialCapacity, final float maxLoadFactor)
  {
    super(initialCapacity, maxLoadFactor);
    hasher = this;
  }

  /**
   * Uses the superclass's default constructor. The hasher is used as given, so a null hasher fails
   * with a NullPointerException on the first lookup.
   */
  public AbstractIntHashTable(final IntHasher hasher) { this.hasher = hasher; }

  public AbstractIntHashTable(final int initialCapacity, final IntHasher hasher) {
    super(initialCapacity);
    this.hasher = hasher;
  }

  public AbstractIntHashTable(final int initialCapacity, final float maxLoadFactor, final IntHasher hasher) {
    super(initialCapacity, maxLoadFactor);
    this.hasher = hasher;
  }

  public Object clone() {
    final AbstractIntHashTable table = (AbstractIntHashTable) super.clone();
    // The keys array is copied, but the hasher reference is shared with the copy.
    table.keys = this.keys.clone();
    return table;
  }

  @Override
  protected int allocateKeys(final int count)
  {
    final int actual = super.allocateKeys(count);
    keys = new int[actual];
    return actual;
  }

  /**
   * Returns <tt>true</tt> if this set contains the specified element.
   *
   * @param obj element to be checked for containment in this set
   * @return <tt>true</tt> if this set contains the specified element
   */
  public boolean contains(final int obj)
  {
    // An empty table answers without probing.
    return isEmpty() ? false : findIndex(obj) >= 0;
  }

  /**
   * Executes <tt>procedure</tt> for each element in the set.
   *
   * @param procedure a <tt>IntProcedure</tt> value
   * @return false if the loop over the set terminated because
   * the procedure returned false for some set element.
   */
  public boolean forEachKey(final IntProcedure procedure)
  {
    if (isEmpty()) {
      return true;
    }
    final byte[] states = this.states;
    final int[] keys = this.keys;

    // Slots are visited from the highest index down, so the order follows the slot layout, not
    // insertion order.
    for (int i = keys.length; i-- > 0;) {
      if (states[i] == 1 && !procedure.execute(keys[i])) {
        return false;
      }
    }

    return true;
  }

  @Override
  protected void removeAt(final int index)
  {
    super.removeAt(index);
    keys[index] = 0;
  }

  /**
   * Locates the index of <tt>key</tt>.
   *
   * @param key an <code>int</code> value
   * @return the index of <tt>key</tt> or -1 if it isn't in the set.
   */
  protected int findIndex(final int key)
  {
    final byte[] states = this.states;
    final int[] set = this.keys;
    final int length = states.length;
    // Clearing the sign bit keeps the remainder non-negative: a hash of -1 becomes 2147483647.
    final int hash = this.hasher.hashKey(key) & 0x7fffffff;
    int index = hash % length;
    final byte state = states[index];
    // A removed slot (2) does not end the search, because the key may sit further along the same
    // probe chain.
    if (state != 0 && (state == 2 || set[index] != key)) {
      // The step is at least 1. With length 11 and hash 30, the search starts at 8 with step 4 and
      // visits 8, 4, 0, 7. A length of 2 would divide by zero here.
      final int probe = 1 + (hash % (length - 2));

      // The loop ends only at a free slot or at the key, so it relies on the table always keeping
      // at least one free slot.
      do {
        index -= probe;
        if (index < 0) {
          index += length;
        }
      } while (states[index] != 0 && (states[index] == 2 || set[index] != key));
    }

    return states[index] == 0 ? -1 : index;
  }

  /**
   * Locates the index at which <tt>key</tt> can be inserted.  If
   * there is already a value equal to <tt>key</tt> in the set,
   * returns that value's index as <tt>-index - 1</tt>.
   *
   * @param key an <code>int</code> value
   * @return the index of a slot at which key can be inserted
   * or, if key is already stored in the hash, the negative value of
   * that index, minus 1: -index -1.
   */
  protected int findInsertSlot(final int key)
  {
    final byte[] states = this.states;
    final int[] set = this.keys;
    final int length = states.length;
    final int hash = this.hasher.hashKey(key) & 0x7fffffff;
    int index = hash % length;
    byte state = states[index];

    if (state == 0) {
      return index; // empty, all done
    }

    // Only a full slot with an equal key counts as a match; a removed slot may still hold a key
    // value.
    if (state == 1 && set[index] == key) {
      return -index -1; // already stored
    }

    // already FULL or REMOVED, must probe
    // compute the double hash
    final int probe = 1 + (hash % (length - 2));

    // if the slot we landed on is FULL, first look ahead. Because
    // removal can and will cause double-hashing collisions, we can encounter
    // actual FULL, equal keys past the first REMOVED entry.
    if (state != 2) {
      do {
        index -= probe;
        if (index < 0) {
          index += length;
        }

        state = states[index];

        // if it's FULL, check whether it's the one we are looking for;
        // if not, keep looking.
      } while (state == 1 && set[index] != key);
    }

    // The first removed slot is kept for reuse, but probing goes on so that a copy of the key
    // stored further along is found and not duplicated.
    if (state == 2) {
      // remember the first REMOVED slot; it is reused unless the key is found further on
      final int firstRemoved = index;
      while (states[index] != 0 && (states[index] == 2 || set[index] != key)) {
        index -= probe;
        if (index < 0) {
          index += length;
        }
      }
      // If the key is found further along, its index is returned as -index-1; otherwise the
      // earliest removed slot is reused.
      return states[index] == 1 ? -index -1 : firstRemoved;
    }

    if (state == 1) {
      return -index -1;
    }
    // it's FREE. Since we didn't see the existing entry after finding a gap,
    // we can insert it here.
    return index;
  }

  @Override
  public final int hashKey(final int obj) {
    // This method is final; custom hashing is plugged in through the hasher field instead.
    return HashFunctions.hashInt(obj);
  }
}

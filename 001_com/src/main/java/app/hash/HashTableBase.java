package app.hash;

import java.io.Serializable;

/**
 * The bookkeeping of an open-addressing hash table: the slot states (0 free, 1 full, 2 removed),
 * the element count and the growth policy. Subclasses hold the key and value arrays: they size
 * them in {@link #allocateKeys} and move the entries in {@link #rehash}.
 */
public abstract class HashTableBase implements Cloneable, Serializable {
  protected static final int DEFAULT_CAPACITY = 10;
  protected static final float DEFAULT_LOAD_FACTOR = 0.5f;

  /** The state of each slot. */
  protected transient byte[] states;
  /** Full slots. */
  protected transient int size;
  /** Free slots, neither full nor removed. */
  protected transient int free;
  /** The share of full slots above which the table grows. */
  protected final float loadFactor;
  /** The most full slots before the table grows. */
  protected int maxSize;

  public HashTableBase() {
    this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
  }

  public HashTableBase(final int initialCapacity) {
    this(initialCapacity, DEFAULT_LOAD_FACTOR);
  }

  public HashTableBase(final int initialCapacity, final float loadFactor) {
    this.loadFactor = loadFactor;
    allocateKeys((int)Math.ceil(initialCapacity / loadFactor));
  }

  public Object clone() {
    try {
      final HashTableBase table = (HashTableBase)super.clone();
      table.states = states.clone();
      return table;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  /** The number of slots. */
  public int capacity() {
    return states.length;
  }

  /**
   * Makes room for at least count slots, a prime number of them; returns the number made.
   */
  protected int allocateKeys(final int count) {
    final int capacity = nextPrime(Math.max(5, count));
    states = new byte[capacity];
    free = capacity;
    maxSize = Math.min(capacity - 1, (int)(capacity * loadFactor));
    return capacity;
  }

  /** Moves every full entry into new arrays of the given number of slots. */
  protected abstract void rehash(int newCapacity);

  /**
   * Counts a slot just filled; usedFreeSlot tells a free slot from a reused removed one. Grows the
   * table when it is too full, or rehashes it at the same size when removed slots leave too few
   * free ones for the probing to end.
   */
  protected final void consumeFreeSlot(final boolean usedFreeSlot) {
    size++;
    if (usedFreeSlot) {
      free--;
    }
    if (size > maxSize || free == 0) {
      final int newCapacity = size > maxSize ? nextPrime(states.length << 1) : states.length;
      rehash(newCapacity);
      free = newCapacity - size;
      maxSize = Math.min(newCapacity - 1, (int)(newCapacity * loadFactor));
    }
  }

  /** Marks the slot removed; subclasses clear what it held. */
  protected void removeAt(final int index) {
    states[index] = 2;
    size--;
  }

  /** Forgets every entry; subclasses clear the arrays. */
  public void clear() {
    size = 0;
    free = states.length;
  }

  /** The smallest prime not below n. */
  static int nextPrime(final int n) {
    for (int candidate = n | 1; ; candidate += 2) {
      if (isPrime(candidate)) {
        return candidate;
      }
    }
  }

  private static boolean isPrime(final int n) {
    for (int d = 3; (long)d * d <= n; d += 2) {
      if (n % d == 0) {
        return false;
      }
    }
    return true;
  }
}

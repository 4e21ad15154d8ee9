package com.alvero.support;

/**
 * Long values by int index, keeping at most a given number of entries: those of the highest value.
 * Iterates from the highest value down.
 */
public final class IntToLongMap extends RankedList<IntToLongMap.Entry> {
  public IntToLongMap(int capacity) {
    super(capacity);
  }

  public void put(int index, long value) {
    // The value is stored and also serves as the rank, so the entries of the highest values are
    // kept.
    add(new Entry(index, value), value);
  }

  /**
   * Both fields are final, so an entry seen in iteration keeps the value it was ranked by.
   */
  public static final class Entry {
    public final int index;
    public final long value;

    Entry(int index, long value) {
      this.index = index;
      this.value = value;
    }
  }
}

/*
 * Keeps a bit set over a pooled int array, with marks for indices in [lowBound, capacity) at 32
 * indices per word. Bits outside those bounds are kept clear, so counting, comparing and combining
 * can work on whole words; operations that may set such bits call clearOutOfBounds() afterwards.
 * The number of set bits is cached and reset to -1 on each change. A reference count starts at 1
 * and is adjusted by retain() and release(); when it reaches zero the array goes back to the pool,
 * and a Cleaner recycles it instead if the marker becomes unreachable while still counted.
 */
package com.alvero.marker;

import com.alvero.annotations.NotNull;
import com.alvero.support.CleanerHolder;
import com.alvero.support.SystemProperties;
import com.alvero.ag.log.Logger2;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Marker<MarkerType extends Marker<?>> implements AutoCloseable
{
  //region Constants

  public static final boolean DEBUG = false;

  //endregion //region Constants

  //region Variables

  private int cachedCardinality;
  private int lowBound;
  private int capacity;
  @NotNull
  private final ArrayPool pool;
  @NotNull
  private final int[] words;
  int offset;
  @NotNull
  private final AtomicInteger refCount;

  //endregion //region Variables

  public Marker(@NotNull ArrayPool pool, int lowBound, int capacity) {
    this.refCount = new AtomicInteger(1);
    this.pool = pool;
    // take() is given a size in bits and may hand back a larger reused buffer, so getMaxCapacity()
    // can exceed capacity.
    words = pool.take(capacity);
    setBounds(lowBound, capacity);

    // The Cleaner action captures the counter and the array, not this, so the marker can still
    // become unreachable. If release() has already brought the count to zero, the array was
    // recycled then and is not pooled a second time.
    final AtomicInteger refs = refCount;
    final int[] words = this.words;

    // returns the words to the pool if the marker becomes unreachable while still retained
    CleanerHolder.getCleaner().register(this, () -> {
      if (refs.get() > 0) {
        pool.recycle(words);
        if (SystemProperties.isDebugLogEnabled()) {
          Logger2.info("Marker was auto-released; bytes=" + 4L * words.length + "; refCnt=" + refs);
        }
      }
    });
  }

  public long sizeInBytes() {
    return 4L * words.length;
  }

  @NotNull
  private MarkerType self() {
    // This unchecked cast works because the subclasses here pass themselves as MarkerType, so the
    // fluent methods return the subclass type.
    return (MarkerType) this;
  }

  @NotNull
  public ArrayPool getPool() {
    return pool;
  }

  @NotNull
  public int[] getWords() {
    return words;
  }

  public int getLowBound() {
    return lowBound;
  }

  public int getCapacity() {
    return capacity;
  }

  public int getMaxCapacity() {
    return 32 * words.length;
  }

  public int wordCount() {
    // Counts the words that cover capacity, rounded up and never below one: capacity 33 needs 2
    // words, and capacity 0 still uses 1.
    return Math.max(capacity / 32 + (capacity % 32 > 0 ? 1 : 0), 1);
  }

  @NotNull
  public MarkerType setLowBound(int lowBound) {
    // Raising the bound drops the marks below it; lowering it does not bring them back.
    this.lowBound = lowBound;
    cachedCardinality = -1;
    clearOutOfBounds();
    return self();
  }

  public void setBounds(int lowBound, int capacity) {
    if (lowBound < 0 || lowBound > capacity || capacity > this.getMaxCapacity()) {
      throw new IndexOutOfBoundsException("Wrong bounds; lowBound=" + lowBound + "; capacity=" + capacity +
                                          "; maxCapacity=" + getMaxCapacity());
    }
    cachedCardinality = -1;
    this.lowBound = lowBound;
    this.capacity = capacity;
    clearOutOfBounds();
  }

  public int cardinality() {
    if (cachedCardinality < 0) {
      int cnt = 0;
      // Counting whole words is exact only because bits outside the bounds are kept clear.
      for (int i = 0, n = wordCount(); i < n; i++) {
        cnt += Integer.bitCount(words[i]);
      }
      cachedCardinality = cnt;
    }
    return cachedCardinality;
  }

  public int count() { return cardinality(); }

  public boolean isEmpty() {
    return cardinality() == 0;
  }

  public void assertEmpty() {
    if (!isEmpty()) {
      throw new AssertionError();
    }
  }

  public void assertNotEmpty() {
    if (isEmpty()) {
      throw new AssertionError();
    }
  }

  public boolean get(int index) {
    if (index < lowBound || index >= capacity) {
      throw new IndexOutOfBoundsException("Wrong index=" + index +
                                          "; capacity=" + capacity + "; maxCapacity=" + getMaxCapacity());
    }
    // index >> 5 picks the word and index & 31 picks the bit, so index 70 is bit 6 of word 2.
    int word = words[index >> 5];
    return (word & (1 << (index & 31))) != 0;
  }

  public final boolean isSet(int index) {
    if (index < lowBound || index >= capacity) {
      // Unlike get(), an index outside the bounds simply reads as unmarked here.
      return false;
    }
    int word = words[index >> 5];
    return (word & (1 << (index & 31))) != 0;
  }

  public boolean isMarked(int index) {
    return isSet(index);
  }

  public void mark(int index) {
    if (index < lowBound || index >= capacity) {
      throw new IndexOutOfBoundsException("Wrong index=" + index +
                                          "; capacity=" + capacity + "; maxCapacity=" + getMaxCapacity());
    }
    cachedCardinality = -1;
    words[index >> 5] |= (1 << (index & 31));
  }

  /**
   * Indices outside the bounds are skipped silently instead of throwing.
   */
  public void markIfInRange(int index) {
    if (index >= lowBound && index < capacity) {
      mark(index);
    }
  }

  public void markAll(@NotNull int[] components) {
    for (int component: components) {
      mark(component);
    }
  }

  public void markAllIfInRange(@NotNull int[] indices) {
    for (int index: indices) {
      markIfInRange(index);
    }
  }

  public void unmark(int index) {
    if (index < lowBound || index >= capacity) {
      throw new IndexOutOfBoundsException("Wrong index=" + index +
                                          "; capacity=" + capacity + "; maxCapacity=" + getMaxCapacity());
    }
    cachedCardinality = -1;
    words[index >> 5] &= ~(1 << (index & 31));
  }

  public void clear() {
    // A cached count of 0 means the words are already clear.
    if (cachedCardinality == 0) {
      return;
    }
    cachedCardinality = 0;
    Arrays.fill(words, 0, wordCount(), 0);
  }

  private void clearBit(int index) {
    words[index >> 5] &= ~(1 << (index & 31));
  }

  private void clearOutOfBounds() {
    // Clears the bits below lowBound and those from capacity to the end of the last used word;
    // with capacity 40 that is bits 40 to 63.
    for (int i = 0; i < lowBound; i++) {
      clearBit(i);
    }

    for (int i = capacity, n = wordCount() * 32; i < n; i++) {
      clearBit(i);
    }
  }

  public boolean isFull() {
    // The marker is full when every index in [lowBound, capacity) is set, for example 9 bits for
    // lowBound 1 and capacity 10.
    return cardinality() == capacity - lowBound;
  }

  @NotNull
  public MarkerType setAll() {
    // Clearing and then inverting sets every in-bounds bit; invert() trims the padding.
    clear();
    return invert();
  }

  public void intersect(@NotNull Marker<MarkerType> other) {
    if (other == this) {
      return;
    }
    checkCompatible(other);
    // An empty marker stays empty under intersection, so there is nothing to do.
    if (cachedCardinality == 0) {
      return;
    }
    cachedCardinality = -1;
    // Both markers share the same bounds, so one wordCount() covers both arrays, and AND cannot
    // set a bit outside the bounds.
    for (int i = 0, n = wordCount(); i < n; i++) {
      words[i] &= other.words[i];
    }
  }

  @NotNull
  public MarkerType union(@NotNull Marker<MarkerType> other) {
    if (other == this) {
      return self();
    }
    checkCompatible(other);
    cachedCardinality = -1;
    // OR keeps the padding clear as long as the other marker's padding is clear too.
    for (int i = 0, n = wordCount(); i < n; i++) {
      words[i] |= other.words[i];
    }
    return self();
  }

  public void subtract(@NotNull Marker<MarkerType> other) {
    checkCompatible(other);
    cachedCardinality = -1;
    for (int i = 0, n = wordCount(); i < n; i++) {
      words[i] &= ~other.words[i];
    }
    clearOutOfBounds();
  }

  @NotNull
  public MarkerType invert() {
    cachedCardinality = -1;
    for (int i = 0, n = wordCount(); i < n; i++) {
      words[i] = ~words[i];
    }
    // Flipping the words also sets the padding bits, so they are cleared again here.
    clearOutOfBounds();
    return self();
  }

  @NotNull
  public MarkerType setToComplementOf(@NotNull Marker<MarkerType> other) {
    checkCompatible(other);
    cachedCardinality = -1;
    for (int i = 0, n = wordCount(); i < n; i++) {
      words[i] = ~other.words[i];
    }
    clearOutOfBounds();
    return self();
  }

  @NotNull
  public MarkerType copyFrom(@NotNull Marker<MarkerType> other) {
    if (other == this) {
      return self();
    }
    checkCompatible(other);
    // The copied words equal the other marker's words, so its cached count, even -1, stays valid.
    cachedCardinality = other.cachedCardinality;
    System.arraycopy(other.words, 0, words, 0, wordCount());
    return self();
  }

  public BitIterator bitIterator() { return iterator(); }

  public BitIterator objectIterator() { return iterator(); }

  public BitIterator iterate() { return iterator(); }

  public boolean contains(int index) { return isSet(index); }

  /** Marks an element of a container; an empty slot (0) holds no object and adds nothing. */
  public void add(int index) { if (index != 0) mark(index); }

  public MarkerType add(@NotNull Marker<MarkerType> other) { return union(other); }

  public MarkerType addAll(@NotNull Marker<MarkerType> other) { return union(other); }

  /** intersect and union under the names the method tree model uses. */
  public MarkerType and(@NotNull Marker<MarkerType> other) { intersect(other); return self(); }

  public MarkerType or(@NotNull Marker<MarkerType> other) { return union(other); }

  public MarkerType merge(@NotNull Marker<MarkerType> other) { return union(other); }

  public int[] toIntArray() { return toArray(); }

  public int[] toIndexArray() { return toArray(); }

  public BitIterator iterateMarked() { return iterator(); }

  public int getFirst() { return first(); }

  /** The one marked index of a single-element marker. */
  public int getOnlyElement() { return first(); }

  /** Called once filling is done. */
  public void compact() { validate(); }

  public BitIterator iterator() {
    return new BitIterator(this);
  }

  public int first() {
    BitIterator it = iterator();
    it.advance();
    // On a marker with no set bits, advance() fails and this returns Integer.MIN_VALUE.
    return it.current();
  }

  public void finish() { validate(); }

  public void validate() {
    // Recounts and re-trims the bits, for example after words were written directly through
    // getWords().
    cachedCardinality = -1;
    clearOutOfBounds();
  }

  public int[] toArray() {
    // The array is sized by the bit count and filled in ascending index order.
    int[] result = new int[cardinality()];
    int i = 0;
    BitIterator it = iterator();
    while (it.advance()) {
      result[i++] = it.current();
    }
    return result;
  }

  private void checkCompatible(@NotNull Marker<MarkerType> other) {
    // Matching bounds guarantee a matching wordCount(), which the word loops rely on.
    if (lowBound != other.lowBound || capacity != other.capacity) {
      throw new IllegalArgumentException("Bounds mismatch; lowBound1=" + lowBound +
                                         "; lowBound2=" + other.lowBound + "; capacity1=" + capacity +
                                         "; capacity2=" + other.capacity);
    }
  }

  public int getRefCount() {
    return refCount.get();
  }

  public void retain() {
    refCount.incrementAndGet();
  }

  public void release() {
    // This compare-and-set loop lets concurrent releases each remove exactly one reference. Only
    // the thread that takes the count from 1 to 0 recycles the array.
    for (; ; ) {
      int curRefCount = refCount.get();
      if (curRefCount <= 0) {
        // Releasing more often than the marker was retained throws instead of recycling the array
        // twice.
        throw new IllegalStateException("Cannot release marker; refCnt=" + refCount);
      }
      if (refCount.compareAndSet(curRefCount, curRefCount - 1)) {
        if (curRefCount - 1 == 0) {
          pool.recycle(words);
        }
        return;
      }
    }
  }

  @Override
  public final void close() {
    // With try-with-resources, closing releases exactly one reference.
    release();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Marker)) {
      return false;
    }
    Marker<?> marker = (Marker<?>)o;
    if (lowBound != marker.lowBound || capacity != marker.capacity) {
      return false;
    }
    // If both counts are known and differ, the answer is settled without comparing words.
    if (cachedCardinality >= 0 && marker.cachedCardinality >= 0 && cachedCardinality != marker.cachedCardinality) {
      return false;
    }

    int n = wordCount();
    // Only the words within wordCount() are compared, because the two arrays may differ in length.
    return Arrays.equals(words, 0, n, marker.words, 0, n);
  }

  @Override
  public int hashCode() {
    // The hash uses only capacity, which equal markers share, so it agrees with equals().
    return 31 * capacity;
  }
}

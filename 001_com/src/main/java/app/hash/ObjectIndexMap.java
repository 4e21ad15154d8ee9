package app.hash;

import java.util.function.Predicate;

/**
 * An {@link ObjectIntMap} under the name that the tables use for the index of each key.
 */
public class ObjectIndexMap<K> extends ObjectIntMap<K> {
  public ObjectIndexMap() {
    super();
  }

  public ObjectIndexMap(final int initialCapacity) {
    super(initialCapacity);
  }

  public int indexOf(final K key, final int defaultValue) {
    // Returns the default for a missing key, because 0 can be a real index.
    return getOrDefault(key, defaultValue);
  }

  public boolean forEachKey(final Predicate<? super K> predicate) {
    return forEachWhile(predicate);
  }
}

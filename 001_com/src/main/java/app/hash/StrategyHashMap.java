package app.hash;

import java.util.HashMap;

/**
 * A hash map whose keys are hashed and compared by a {@link HashingStrategy}, e.g. arrays compared by content.
 */
public class StrategyHashMap<K, V> {
  private final HashingStrategy<K> strategy;
  private final HashMap<Key, V> map = new HashMap<>();

  public StrategyHashMap(final HashingStrategy<K> strategy) {
    this.strategy = strategy;
  }

  public V get(final K key) {
    return map.get(new Key(key));
  }

  /** Maps the key to the value; returns the value it had, or null. */
  public V put(final K key, final V value) {
    return map.put(new Key(key), value);
  }

  private final class Key {
    private final K key;

    Key(final K key) {
      this.key = key;
    }

    @Override
    public int hashCode() {
      return strategy.computeHashCode(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(final Object o) {
      return o instanceof StrategyHashMap.Key && strategy.areEqual(key, ((Key) o).key);
    }
  }
}

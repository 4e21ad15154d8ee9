package app.hash;

import com.alvero.util.collections.HashStrategy;
import com.alvero.util.collections.IdMap;

/**
 * A hash map whose keys are hashed and compared by a {@link HashingStrategy}, e.g. arrays compared by content;
 * the {@link IdMap} under the names the call tree's grouping uses.
 */
public class StrategyHashMap<K, V> extends IdMap<K, V> {
  public StrategyHashMap(final HashingStrategy<K> strategy) {
    // Adapts the strategy to IdMap's interface. Keys that the strategy calls equal must get equal
    // hash codes from it.
    super(new HashStrategy<K>() {
      @Override
      public int hash(final K key) {
        return strategy.computeHashCode(key);
      }

      @Override
      public boolean sameKey(final K a, final K b) {
        return strategy.areEqual(a, b);
      }
    });
  }
}

package app.hash;

/**
 * How a {@link StrategyHashMap} hashes and compares its keys, in place of their own hashCode and equals.
 */
public interface HashingStrategy<K> {
  int computeHashCode(K item);

  boolean areEqual(K a, K b);
}

package app.hash;

import com.alvero.util.collections.EntryVisitor;

import java.util.HashMap;
import java.util.Map;

/**
 * A hash map from long keys, such as addresses, to objects.
 */
public class LongObjectMap<V> {
  /**
   * Protected, so subclasses can reach the map directly.
   */
  protected final HashMap<Long, V> map = new HashMap<>();

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  /** Maps the key to the value; returns the value it had, or null. */
  public V put(final long key, final V value) {
    // A null return means either there was no entry or the stored value was null.
    return map.put(key, value);
  }

  public V get(final long key) {
    return map.get(key);
  }

  public boolean containsKey(final long key) {
    return map.containsKey(key);
  }

  public V remove(final long key) {
    return map.remove(key);
  }

  public void clear() {
    map.clear();
  }

  /** Visits each value until the visitor returns false; returns whether all were visited. */
  public boolean forEachValue(final Visitor<? super V> visitor) {
    // Values come in HashMap order, which is neither insertion order nor key order.
    for (V value : map.values()) {
      if (!visitor.execute(value)) {
        return false;
      }
    }
    return true;
  }

  /** Visits each entry until the visitor returns false; returns whether all were visited. */
  public boolean forEach(final EntryVisitor<? super V> visitor) {
    for (Map.Entry<Long, V> entry : map.entrySet()) {
      // Changing the map from inside the visitor can make the next step throw
      // ConcurrentModificationException.
      if (!visitor.execute(entry.getKey(), entry.getValue())) {
        return false;
      }
    }
    return true;
  }
}

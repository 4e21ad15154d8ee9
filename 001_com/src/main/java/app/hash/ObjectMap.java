package app.hash;

import java.util.HashMap;
import java.util.Map;

/**
 * A hash map with walks that stop where the visitor says so.
 */
public class ObjectMap<K, V> extends HashMap<K, V> {
  public ObjectMap() {
    super();
  }

  /**
   * Capacity and load factor are passed to HashMap unchanged.
   */
  public ObjectMap(final int initialCapacity, final float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  /** Visits each entry until the visitor returns false; returns whether all were visited. */
  public boolean forEachEntry(final BiVisitor<? super K, ? super V> visitor) {
    for (Map.Entry<K, V> e : entrySet()) {
      // Stops at the first false, and later entries are not visited; the order is HashMap order.
      if (!visitor.execute(e.getKey(), e.getValue())) {
        return false;
      }
    }
    return true;
  }

  /** Visits each value until the visitor returns false; returns whether all were visited. */
  public boolean forEachValue(final Visitor<? super V> visitor) {
    for (V value : values()) {
      if (!visitor.execute(value)) {
        return false;
      }
    }
    return true;
  }
}

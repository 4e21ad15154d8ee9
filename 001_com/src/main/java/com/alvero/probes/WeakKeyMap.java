package com.alvero.probes;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Maps objects, compared by identity, to values without keeping the objects alive: an entry goes
 * once its key is collected. Not thread safe; the probes synchronize on the map.
 */
public final class WeakKeyMap<K, V> {
  private final HashMap<Key, V> myMap = new HashMap<Key, V>();
  private final ReferenceQueue<Object> myQueue = new ReferenceQueue<Object>();

  /**
   * The lookup key gets no queue, so it is never enqueued; it matches a stored key by identity
   * hash and the same referent.
   */
  public V get(K key) {
    purge();
    return myMap.get(new Key(key, null));
  }

  /**
   * Only stored keys register with the queue, so purge sees only keys that were put. Putting an
   * existing key keeps the stored Key and replaces its value.
   */
  public V put(K key, V value) {
    purge();
    return myMap.put(new Key(key, myQueue), value);
  }

  public V remove(K key) {
    purge();
    return myMap.remove(new Key(key, null));
  }

  private void purge() {
    // Each enqueued key still has its hash from before collection and equals itself, so remove
    // finds its entry.
    for (Reference<?> collected; (collected = myQueue.poll()) != null; ) {
      myMap.remove(collected);
    }
  }

  private static final class Key extends WeakReference<Object> {
    private final int myHash;

    Key(Object referent, ReferenceQueue<Object> queue) {
      super(referent, queue);
      myHash = System.identityHashCode(referent);
    }

    @Override
    public int hashCode() {
      return myHash;
    }

    /**
     * A key whose object is collected equals only itself, so that purge removes its entry.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      Object referent = get();
      return o instanceof Key && referent != null && referent == ((Key) o).get();
    }
  }
}

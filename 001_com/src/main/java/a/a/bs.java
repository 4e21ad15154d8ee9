package a.a;

import app.hash.ObjectLongMap;

/**
 * An {@link ObjectLongMap} under the short name that the record collectors use.
 */
public class bs<K> extends ObjectLongMap<K> {
  public long b(final K key, final long value) { return put(key, value); }
}

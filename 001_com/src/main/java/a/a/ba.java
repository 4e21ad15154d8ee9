package a.a;

import app.hash.LongIntMap;

/**
 * A {@link LongIntMap} under the short name that the snapshot loaders use, with the short names
 * they call its methods by.
 */
public class ba extends LongIntMap {
  public int j(final long key, final int value) { return put(key, value); }
}

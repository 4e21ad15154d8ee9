package a.a;

import app.hash.ByteMap;

/**
 * A {@link ByteMap} under the short name that the retained size calculator uses, with the short
 * names it calls its methods by.
 */
public class s extends ByteMap {
  public byte lj(final int key) { return get(key); }
  public byte e(final int key, final byte value) { return put(key, value); }
}

package app.hash;

/**
 * The hash functions of the primitive tables.
 */
public final class HashFunctions {
  private HashFunctions() {
  }

  /** Spreads the bits of an int key, so that keys that differ only in high bits fall apart. */
  public static int hashInt(final int value) {
    final int h = value * 0x9E3779B9;
    return h ^ (h >>> 16);
  }

  public static int hashLong(final long value) {
    return hashInt((int)(value ^ (value >>> 32)));
  }
}

/*
 * Tests bit patterns in a long flag word. Each test masks a group of bits and compares the result
 * with one exact pattern, so within a group at most one test holds: isEntry needs the entry bit
 * with none of the hidden, synthetic or extended bits, and each of those three needs the entry bit
 * plus only its own bit.
 */
package com.alvero.snapshot;

class MethodFlagTests {
  private static final long FLAG_ENTRY = 2;

  private static final long FLAG_HIDDEN = 1L << 13;

  private static final long FLAG_SYNTHETIC = 1L << 14;
  private static final long FLAG_EXTENDED = 1L << 19;

  private static final long FLAG_NATIVE = 1L << 2;
  private static final long FLAG_PRIVATE = 1L << 3;
  private static final long FLAG_STATIC = 1L << 12;

  private static final long FLAG_MASK_ALL = FLAG_ENTRY | FLAG_HIDDEN | FLAG_SYNTHETIC | FLAG_EXTENDED;
  private static final long FLAG_ENTRY_ALIAS = FLAG_ENTRY;
  private static final long FLAG_ENTRY_HIDDEN = FLAG_ENTRY | FLAG_HIDDEN;
  private static final long FLAG_ENTRY_SYNTHETIC = FLAG_ENTRY | FLAG_SYNTHETIC;
  private static final long FLAG_ENTRY_EXTENDED = FLAG_ENTRY | FLAG_EXTENDED;

  private static final long FLAG_NATIVE_PRIVATE = FLAG_NATIVE | FLAG_PRIVATE;
  private static final long FLAG_NATIVE_ALIAS = FLAG_NATIVE;
  private static final long FLAG_NATIVE_MASK = FLAG_NATIVE | FLAG_STATIC | FLAG_PRIVATE;
  private static final long FLAG_NATIVE_STATIC = FLAG_NATIVE | FLAG_STATIC;

  /**
   * Example: flags 2 | (1L << 13) passes isHidden but fails isEntry, since the hidden bit is also
   * set.
   */
  static boolean isEntry(long flags) {
    return (flags & FLAG_MASK_ALL) == FLAG_ENTRY_ALIAS;
  }

  static boolean isHidden(long flags) {
    return (flags & FLAG_MASK_ALL) == FLAG_ENTRY_HIDDEN;
  }

  static boolean isSynthetic(long flags) {
    return (flags & FLAG_MASK_ALL) == FLAG_ENTRY_SYNTHETIC;
  }

  static boolean isExtended(long flags) {
    return (flags & FLAG_MASK_ALL) == FLAG_ENTRY_EXTENDED;
  }

  /**
   * True only when the native bit is set and both the static and private bits are clear.
   */
  static boolean isNativeFlag(long flags) {
    return (flags & (FLAG_NATIVE_MASK)) == (FLAG_NATIVE_ALIAS);
  }

  static boolean isNativePrivate(long flags) {
    return (flags & (FLAG_NATIVE_MASK)) == (FLAG_NATIVE_PRIVATE);
  }

  static boolean isNativeStatic(long flags) {
    return (flags & (FLAG_NATIVE_MASK)) == (FLAG_NATIVE_STATIC);
  }
}

package com.alvero.support;

import com.alvero.annotations.NotNull;

/**
 * The named flags of a bit mask, for testing single flags and for showing a whole mask by the
 * names of its flags.
 */
public class BitMask {
  /** One named bit (or group of bits) of a mask. */
  public static final class Flag {
    private final @NotNull String name;
    private final long value;

    public Flag(@NotNull String name, long value) {
      this.name = name;
      this.value = value;
    }

    public @NotNull String getName() {
      return name;
    }

    public long getValue() {
      return value;
    }

    /** Whether all bits of this flag are set in the mask. */
    public boolean isSet(long mask) {
      // A flag of several bits counts only when all of them are set. A flag of value 0 is set in
      // every mask.
      return (mask & value) == value;
    }

    public boolean matches(long mask) {
      return isSet(mask);
    }

    public boolean isSetIn(long mask) { return isSet(mask); }

    public boolean accepts(long mask) {
      return isSet(mask);
    }

    @Override
    public @NotNull String toString() {
      return name;
    }
  }

  private final @NotNull Flag @NotNull [] flags;

  public BitMask(@NotNull Flag... flags) {
    // Cloned, so later changes to the caller's array do not change the known flags.
    this.flags = flags.clone();
  }

  /**
   * The names of the known flags set in the mask, separated by '|', followed by the bits that no
   * known flag covers in hex; "0" for an empty mask.
   */
  public @NotNull String formatFlags(long mask) {
    StringBuilder b = new StringBuilder();
    long unknown = mask;
    // Flags are tested in the given order. Example: A=1, B=4 and mask 0x13 give "A|0x12".
    for (Flag flag : flags) {
      if (flag.isSet(mask)) {
        if (b.length() > 0) b.append('|');
        b.append(flag.name);
        unknown &= ~flag.value;
      }
    }
    if (unknown != 0) {
      if (b.length() > 0) b.append('|');
      b.append("0x").append(Long.toHexString(unknown));
    }
    // An empty mask gives "0" unless a flag of value 0 is known.
    return b.length() == 0 ? "0" : b.toString();
  }
}

/*
 * Parses a host-id key string into a platform, a format flag and up to seven fixed-length host
 * parts, and compares two keys to decide whether they describe the same machine. The constructor
 * reads a header and then a hex mask that selects which HostIdPart entries follow in the body. The
 * key is valid only if every step succeeds and some part is non-empty. Equality and hashing use
 * the raw string alone.
 */
package com.alvero.license;

import com.alvero.support.Platform;
import com.alvero.support.StringUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseKey2 {
  /**
   * Built from an empty string, so osTypeOf yields UNKNOWN and the key is invalid.
   */
  public static final @NotNull LicenseKey2 EMPTY = new LicenseKey2("");
  public static final @NotNull String NO_HOST_ID = "shls_no_host_id";

  public final @NotNull String key;
  private final @NotNull Platform osType;

  /**
   * index is both the bit in the mask and the slot in parts; length is how many body characters
   * the part takes.
   */
  public enum HostIdPart {
    HID_PART_MAC_12("MAC", 00, 12),
    HID_PART_APPLE_SERIAL_12("Apple Serial ID", 01, 12),
    HID_PART_DISK_8("Disk", 02, 8),
    HID_PART_USER_8("User", 03, 8),
    HID_PART_HOSTID_8("gethostid()", 04, 8),
    HID_PART_HOST_NAME_8("Host Name", 05, 8),
    HID_PART_MACHINE_ID_8("machine-id", 06, 8);

    public final @NotNull String label;
    public final int index;
    final int length;

    HostIdPart(
        @NotNull String label,
        int index,
        int length
    ) {
      this.label = label;
      this.index = index;
      this.length = length;
    }
  }

  private final boolean valid;
  public final boolean isNewFormat;
  public final @NotNull String[] parts = new String[HostIdPart.values().length];

  public LicenseKey2(@NotNull String key) {
    this.key = key;
    osType = osTypeOf(key);
    // Keys shorter than five characters or with an unknown first digit stop here with every part
    // null.
    if (osType.isUnknown()) {
      valid = false;
      isNewFormat = false;
      return;
    }
    // A second character of '6' means the new format and '3' the old one; any other value is
    // invalid.
    char version = key.charAt(1);
    if (version == '6') {
      isNewFormat = true;
    } else if (version == '3') {
      isNewFormat = false;
    } else {
      valid = false;
      isNewFormat = false;
      return;
    }
    if (!"02".equals(key.substring(2, 4))) {
      valid = false;
      return;
    }
    // Characters 4 and 5 are a hex mask, and with a five-character key substring throws, so the
    // key is invalid. For example, "05" is 5, which sets bits 0 and 2, so the body holds a
    // 12-character MAC part and then an 8-character Disk part.
    int mask;
    try {
      mask = Integer.parseInt(key.substring(4, 6), 16);
    } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
      valid = false;
      return;
    }
    String rest = normalize(key.substring(6));
    if (rest == null) {
      valid = false;
      return;
    }
    // Selected parts are cut from the front of the normalized body in enum order. A body too short
    // for a part invalidates the key, and leftover characters are ignored.
    for (LicenseKey2.HostIdPart part : LicenseKey2.HostIdPart.values()) {
      if ((mask & (1 << part.index)) != 0) {
        if (rest.length() < part.length) {
          valid = false;
          return;
        }
        this.parts[part.index] = rest.substring(0, part.length);
        rest = rest.substring(part.length);
      }
    }
    valid = hasAnyPart();
  }

  private boolean hasAnyPart() {
    for (String part : parts) {
      if (!StringUtils.isEmpty(part)) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return key;
  }

  /**
   * Identical strings always match and different platforms never do. Otherwise each part present
   * in both keys, except the user part, is compared, and on Mac a differing Apple serial rejects
   * at once. Strict platforms need two equal parts when two or more were compared; others need
   * one. For example, with three compared and one equal, a strict platform fails and others pass.
   * If nothing is compared, the result is false.
   */
  public boolean isSameMachine(@NotNull LicenseKey2 other) {
    if (key.equals(other.key)) return true;
    if (osType != other.osType) return false;
    int common = 0, differences = 0;
    for (int i = 0; i < parts.length; i++) {
      // the user part is not compared
      if (i == HostIdPart.HID_PART_USER_8.index) continue;
      String a = StringUtils.nullToEmpty(parts[i]);
      String b = StringUtils.nullToEmpty(other.parts[i]);
      if (a.isEmpty() || b.isEmpty()) continue;
      ++differences;
      if (a.equals(b)) ++common;
      else if (osType.isMac() && i == HostIdPart.HID_PART_APPLE_SERIAL_12.index) return false;
    }
    int threshold = osType.isStrictHostMatch() && differences >= 2 ? 2 : 1;
    return common >= threshold;
  }

  public boolean isValid() {
    return valid;
  }

  private static @NotNull Platform osTypeOf(@NotNull String key) {
    if (key.length() < 5) return Platform.UNKNOWN;
    switch (key.charAt(0)) {
      case '1':
        return Platform.WINDOWS;
      case '2':
        return Platform.MAC;
      case '3':
        return Platform.LINUX;
      case '4':
        return Platform.SOLARIS;
      case '5':
        return Platform.FREEBSD;
      case '6':
        return Platform.HPUX;
      case '7':
        return Platform.AIX;
      default:
        return Platform.UNKNOWN;
    }
  }

  public @NotNull String getOsName() {
    return osType.getName();
  }

  /**
   * Mirrors c within from..to and leaves other characters alone, e.g. shiftChar('2', '0', '9')
   * gives '9' - 2 = '7'.
   */
  static char shiftChar(char c, char from, char to) {
    if (c < from || c > to) return c;
    return (char) (to - (c - from));
  }

  /**
   * Returns null if any character is not an ASCII letter or digit; otherwise it mirrors each
   * character within its own range.
   */
  private static @Nullable String normalize(@NotNull String rest) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < rest.length(); i++) {
      char c = rest.charAt(i);
      if (c < '0' || c > '9') {
        if (c < 'a' || c > 'z') {
          if (c < 'A' || c > 'Z') return null;
        }
      }
      c = shiftChar(c, '0', '9');
      c = shiftChar(c, 'a', 'z');
      c = shiftChar(c, 'A', 'Z');
      b.append(c);
    }
    return b.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LicenseKey2 other = (LicenseKey2) o;
    return this.key.equals(other.key);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key);
  }
}

/*
 * Parses a host identifier string into an OS type, a bit mask of present parts and the part
 * values, and compares two identifiers for a loose match. The constructor reads the first
 * character as the OS, the second as a variant flag, the next two as a version that must be "02",
 * the next two as a hexadecimal mask, and the rest as part data after each character is mirrored
 * within its digit or letter range. Parts are then cut off the data in HostIdPart order for each
 * bit set in the mask. matches compares these parts, while equals and hashCode use only the raw
 * string.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Platform;
import com.alvero.support.Strings;

import java.util.Objects;

/**
 * HostID validation methods
 */
public final class HostId {
  @NotNull
  public final static HostId EMPTY = new HostId("");

  @NotNull
  public final static String NO_HOST_ID = "shls_no_host_id";

  /**
   * Each part's index is both its bit in the mask and its slot in parts; length is the number of
   * data characters it consumes.
   */
  public enum HostIdPart {
    HID_PART_MAC_12("MAC", 0, 12),
    HID_PART_APPLE_SERIAL_12("Apple Serial ID", 1, 12),
    HID_PART_DISK_8("Disk", 2, 8),
    HID_PART_USER_8("User", 3, 8),
    HID_PART_HOSTID_8("gethostid()", 4, 8),
    HID_PART_HOST_NAME_8("Host Name", 5, 8),
    HID_PART_MACHINE_ID_8("machine-id", 6, 8);

    public final String label;
    public final int index;
    final int length;

    HostIdPart(@NotNull String label, int index, int length) {
      this.label = label;
      this.index = index;
      this.length = length;
    }
  }

  @NotNull
  public final String rawId;
  @NotNull
  private final Platform osType;
  public final boolean alternate;
  @NotNull
  public final String[] parts = new String[HostIdPart.values().length];
  /**
   * True only when every header check passed and at least one part is non-blank.
   */
  private final boolean valid;

  public HostId(@NotNull String rawId) {
    this.rawId = rawId;
    this.osType = detectOs(rawId);

    if (osType.isUnknown()) {
      valid = false;
      alternate = false;
      return;
    }
    // Reading index 1 cannot fail here, because detectOs returns UNKNOWN for strings shorter than
    // five characters.
    switch (rawId.charAt(1)) {
      case '6':
        alternate = true;
        break;
      case '3':
        alternate = false;
        break;
      default:
        valid = false;
        alternate = false;
        return;
    }
    String ver = rawId.substring(2, 4);
    if (!"02".equals(ver)) {
      valid = false;
      return;
    }
    int mask;
    try {
      // Only five characters are guaranteed, so an id of exactly five characters throws
      // StringIndexOutOfBoundsException here and is marked invalid.
      String as = rawId.substring(4, 6);
      mask = Integer.parseInt(as, 16);
    } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
      valid = false;
      return;
    }
    String serialString = rawId.substring(6);
    serialString = normalize(serialString);
    if (serialString == null) {
      valid = false;
      return;
    }

    // Example: with mask 0x05 (bits 0 and 2), the first 12 data characters become the MAC part and
    // the next 8 the Disk part; any characters left over are ignored.
    for (HostIdPart part : HostIdPart.values()) {
      if ((mask & (1 << part.index)) != 0) {
        if (serialString.length() < part.length) {
          valid = false;
          return;
        }
        parts[part.index] = serialString.substring(0, part.length);
        serialString = serialString.substring(part.length);
      }
    }
    valid = hasAnyPart();
  }

  private boolean hasAnyPart() {
    for (String part : parts) {
      if (!Strings.isBlank(part)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return rawId;
  }

  /**
   * @param other HostId to match against
   * @return true if HostID are similar enough
   */
  @SuppressWarnings("ConstantConditions")
  public boolean matches(@NotNull HostId other) {
    if (rawId.equals(other.rawId)) {
      return true;
    }
    if (osType != other.osType) {
      return false;
    }
    // Only parts present in both ids count as valid fields, and score counts how many of those are
    // equal; a part that is absent on either side counts for neither.
    int score = 0;
    int validFields = 0;
    for (int i = 0; i < parts.length; i++) {
      if (i == HostIdPart.HID_PART_USER_8.index) {
        // the user part is not compared
        continue;
      }
      String part1 = Strings.nullToEmpty(parts[i]);
      String part2 = Strings.nullToEmpty(other.parts[i]);

      if (!part1.isEmpty() && !part2.isEmpty()) {
        validFields++;
        if (part1.equals(part2)) {
          ++score;
        } else {
          if (osType.requiresSerialMatch() && i == HostIdPart.HID_PART_APPLE_SERIAL_12.index) {
            // different serial numbers never match
            return false;
          }
        }
      }
    }
    // Example: on a platform needing two matches, an equal MAC and a different Disk give two valid
    // fields and score 1, so no match; if only the MAC is present on both, validFields is 1 and
    // one match is enough.
    if (osType.requiresTwoMatches() && (validFields >= 2)) {
      return score >= 2; // require at least 2 matches
    } else {
      return score >= 1;
    }
  }

  public boolean isValid() {
    return valid;
  }

  @NotNull
  private static Platform detectOs(@NotNull String id) {
    // Shorter ids are treated as unknown, which makes the constructor mark them invalid before
    // reading any further.
    if (id.length() < 5) return Platform.UNKNOWN;

    switch (id.charAt(0)) {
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

  @NotNull
  public String getOsName() {
    return osType.getName();
  }

  /**
   * <p>Converts all symbols between ranges \left[\operatorname{minc},\operatorname{maxc}\right] by reflecting their values
   * relative to middle of the range{(\operatorname{minc}+\operatorname{maxc})/2)}.</p>
   */
  static char mirror(char symbol, char minc, char maxc) {
    // Example: mirror('2', '0', '9') gives '7', and characters outside the range are returned
    // unchanged.
    if (symbol < minc) return symbol;
    if (symbol > maxc) return symbol;

    return (char) (maxc - (symbol - minc));
  }

  @Nullable2
  private static String normalize(@NotNull String from) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < from.length(); i++) {
      char ch = from.charAt(i);
      if (ch < '0' || ch > '9') { // [0..9] -> reversed
        if (ch < 'a' || ch > 'z') { // [a..z] -> reversed
          if (ch < 'A' || ch > 'Z') { // [A..Z] -> reversed
            return null;
          }
        }
      }
      // The three ranges don't overlap, so at most one of these calls changes a given character;
      // for example 'b' becomes 'y' and 'C' becomes 'X', while any other character, such as '-',
      // has already made the result null.
      ch = mirror(ch, '0', '9');
      ch = mirror(ch, 'a', 'z');
      ch = mirror(ch, 'A', 'Z');
      s.append(ch);
    }
    return s.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HostId hostId = (HostId) o;
    return rawId.equals(hostId.rawId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(rawId);
  }
}

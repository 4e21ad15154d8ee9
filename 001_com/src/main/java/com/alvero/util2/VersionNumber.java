/*
 * Keeps a dotted version string together with its non-negative integer parts and orders versions
 * part by part. Text that does not parse keeps its string but has no parts, so its length is 0 and
 * it sorts before any parsed version.
 */
package com.alvero.util2;

import com.alvero.support.StringUtils;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VersionNumber implements Comparable {
  @NotNull
  private final String text;
  @NotNull
  private final int[] parts;

  public VersionNumber(@NotNull String text) {
    this.text = text;
    int[] parts = parseParts(text);
    this.parts = parts != null ? parts : ArrayUtils.EMPTY_INT_ARRAY;
  }

  @NotNull
  public String getText() {
    return text;
  }

  public int length() {
    return parts.length;
  }

  public int compareParts(@NotNull VersionNumber another) {
    final int[] p1 = parts;
    final int[] p2 = another.parts;
    // Compares shared positions left to right and the first difference decides; otherwise the
    // shorter list is smaller, e.g. 1.2 < 1.2.0 < 1.10.
    for (int i = 0, n = Math.min(p1.length, p2.length); i < n; i++) {
        int c1 = p1[i];
        int c2 = p2[i];
        if (c1 != c2) {
          return MathUtils.compare(c1, c2);
        }
    }
    return MathUtils.compare(p1.length, p2.length);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    VersionNumber another = (VersionNumber) o;
    return Arrays.equals(parts, another.parts);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(parts);
  }

  @Nullable
  private static int[] parseParts(@NotNull String text) {
    if (text.isEmpty()) return null;
    // A trailing dot is refused here because String.split drops trailing empty strings, so "1.2."
    // would otherwise parse as 1.2.
    if (text.charAt(text.length() - 1) == '.') return null;
    String[] split = text.split("\\.");
    int[] parts = new int[split.length];
    for(int i = 0; i < split.length; i++) {
      String token = split[i];
      int n = StringUtils.parseInt(token, -1);
      // A negative result marks a bad token, and one bad token discards all parts.
      if(n < 0) return null;
      parts[i] = n;
    }
    return parts;
  }

  public int getPart(int index) {
    // Throws ArrayIndexOutOfBoundsException for an index of length() or more, and for every index
    // on unparsed text.
    return parts[index];
  }

  @Override
  public int compareTo(@NotNull Object o) {
    return compareParts((VersionNumber) o);
  }
}

/*
 * Makes strings safe to pass where only a small character set is allowed, and restores them
 * afterwards. quote leaves strings made only of letters, digits, '.', '/', '-' and '_' unchanged,
 * and otherwise writes a fixed prefix followed by two hex digits per byte. unquote reverses this
 * and returns its input unchanged whenever the prefix or the hex is malformed.
 */
package com.alvero.runtime;

import com.alvero.util.cg;
import org.jetbrains.annotations.NotNull;

import java.io.File;

public final class Quoter {
  // strings that are not a valid "YJPQUOTED" + hex encoding are returned unchanged
  public static @NotNull String unquote(final @NotNull String s) {
    if (!s.startsWith("YJPQUOTED")) return (s);
    final String hex = s.substring("YJPQUOTED".length());
    // An odd digit count cannot form whole bytes, so for example "YJPQUOTED616" is returned as is.
    if (hex.length() % 2 != 0) return (s);
    final byte[] b = new byte[hex.length() / 2];
    for (int i = 0; i < hex.length() / 2; i++) {
      final int b1 = decodeHexChar(hex.charAt(i * 2));
      final int b2 = decodeHexChar(hex.charAt(i * 2 + 1));
      if (b1 == -1 || b2 == -1) return (s);
      // The largest value, 255 from "ff", wraps to -1 when cast to byte, which restores the
      // original signed byte.
      b[i] = (byte) (b1 * 16 + b2);
    }
    return (cg.a(b));
  }

  private static int decodeHexChar(final char c) {
    if (c >= '0' && c <= '9') return (c - '0');
    if (c >= 'a' && c <= 'f') return (c - 'a' + 10);
    if (c >= 'A' && c <= 'F') return (c - 'A' + 10);
    return (-1);
  }

  public static @NotNull String quote(final @NotNull String s) {
    if (!containsCharactersToQuote(s)) return (s);
    final StringBuilder sb = new StringBuilder();
    final byte[] bytes = cg.b(s);
    sb.append("YJPQUOTED");
    for (byte b : bytes) {
      // Masking with 255 makes the byte unsigned, so -1 becomes "ff" rather than "-1".
      final String s1 = Integer.toString(b & 255, 16);
      // Pads to two digits, so 10 becomes "0a"; unquote depends on this fixed width.
      if (s1.length() == 1) sb.append('0');
      sb.append(s1);
    }
    return (sb.toString());
  }

  public static @NotNull String quote(final @NotNull File f) {
    return (quote(f.getAbsolutePath()));
  }

  public static boolean containsCharactersToQuote(final @NotNull String s) {
    for (int i = 0; i < s.length(); i++) {
      final char c = s.charAt(i);
      // Only these ASCII characters pass through unquoted; any other character, including a space
      // or a non-ASCII letter, forces quoting.
      if (c == '.' || c == '/' || c == '-' || c == '_') continue;
      if (c >= 'a' && c <= 'z') continue;
      if (c >= 'A' && c <= 'Z') continue;
      if (c >= '0' && c <= '9') continue;
      return (true);
    }
    return (false);
  }

}

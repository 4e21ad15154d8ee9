/*
 * Encodes strings so they can be passed as arguments. quote returns a string unchanged when it
 * holds only letters, digits, '.', '/', '-' and '_'. Any other string becomes the tag followed by
 * two lowercase hex digits for each byte from Strings.toBytes. unquote reverses this and returns
 * its input unchanged when the tag is missing or the hex part is malformed.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.io.File;

public final class ArgumentQuoter {

  public static @NotNull String unquote(@NotNull String s) {
    if (!s.startsWith(QUOTE_TAG)) {
      return s;
    }
    String rest = s.substring(QUOTE_TAG.length());
    // Each byte takes two characters, so an odd remainder cannot be an encoded value and is
    // returned as is.
    if (rest.length() % 2 != 0) {
      return s;
    }
    byte[] bytes = new byte[rest.length() / 2];
    for (int i = 0; i < rest.length() / 2; i++) {
      int digit1 = hexDigitValue(rest.charAt(i * 2));
      int digit0 = hexDigitValue(rest.charAt(i * 2 + 1));
      if (digit0 != -1 && digit1 != -1 /* is correct hex digit */) {
        // digit1 is the high nibble: "4f" gives 4*16+15=79.
        bytes[i] = (byte) (digit1 * 16 + digit0);
      } else {
        return s;
      }
    }
    return Strings.fromBytes(bytes);
  }

  private static int hexDigitValue(char c) {
    if ('0' <= c && c <= '9') {
      return c - '0';
    } else if ('a' <= c && c <= 'f') {
      return c - 'a' + 10;
    } else if ('A' <= c && c <= 'F') {
      return c - 'A' + 10;
    } else {
      return -1 /* error*/;
    }
  }

  public static String quote(@NotNull String o) {
    if (!needsQuoting(o)) {
      return o;
    }
    StringBuilder sb = new StringBuilder();
    byte[] bytes = Strings.toBytes(o);
    sb.append(QUOTE_TAG);
    for (byte b : bytes) {
      // Masking gives 0..255, so byte -1 becomes 255 and "ff" rather than "-1".
      int value = b & 255; // b is signed
      String hex = Integer.toString(value, 16);
      // Padding makes every byte exactly two characters, as unquote's pair-wise decoding requires:
      // 10 gives "a", which is written as "0a".
      if (hex.length() == 1) {
        sb.append('0');
      }
      sb.append(hex);
    }
    return sb.toString();
  }

  public static @NotNull String quotePath(@NotNull File file) {
    return quote(file.getAbsolutePath());
  }

  /**
   * An empty string has no character to reject, so it needs no quoting.
   */
  public static boolean needsQuoting(@NotNull String value) {
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (!((ch == '.'
              || ch == '/')
          || (ch == '-' || ch == '_')
          || (ch >= 'a' && ch <= 'z')
          || (ch >= 'A' && ch <= 'Z')
          || (ch >= '0' && ch <= '9'))) {
        return true;
      }
    }
    return false;
  }

  private static final String QUOTE_TAG = "YJPQUOTED";
}

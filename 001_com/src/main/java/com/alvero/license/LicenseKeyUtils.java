/*
 * Cleans pasted license key text down to its letters and digits, and gives a quick check on the
 * key's ends.
 */
package com.alvero.license;

import com.alvero.support.StringUtils;

import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

public final class LicenseKeyUtils {
  @NotNull
  public static String stripToAlphanumeric(@NotNull String key) {
    StringBuilder buf = new StringBuilder(1024);

    // Literal backslash-n sequences become real newlines first, so a one-line escaped key splits
    // into lines. Each trimmed line keeps only the text after its last '>'. Lines starting with #,
    // "# or // are skipped, and only letters and digits are kept. For example, "  AB-12 CD" gives
    // "AB12CD".
    key = StringUtils.replace(key, "\\n", "\n");
    StringTokenizer st = new StringTokenizer(key, "\n\r");
    //noinspection ForLoopWithMissingComponent
    for (; st.hasMoreElements(); ) {
      String lineUntrimmed = st.nextToken();
      String line = lineUntrimmed.trim();

      int n = line.lastIndexOf('>');
      if (n != -1) {
        line = line.substring(n + 1); // strip off XML
      }

      if (!(line.startsWith("#") || line.startsWith("\"#") || line.startsWith("//"))) {
        for (int i = 0; i < line.length(); i++) {
          char c = line.charAt(i);
          if (Character.isLetterOrDigit(c)) {
            buf.append(c);
          }
        }
      }
    }
    return buf.toString();
  }

  // fast check
  public static boolean isValidKey(@NotNull String key) {
    // Only the "AM" prefix and the "MA" suffix are tested.
    return key.startsWith("AM") && key.endsWith("MA");
  }
}

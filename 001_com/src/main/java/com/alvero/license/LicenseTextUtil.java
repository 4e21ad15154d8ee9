/*
 * Cleans pasted license text before decryption and tests for the "AM"..."MA" wrapper that
 * License.encrypt adds.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;

import java.util.StringTokenizer;

public final class LicenseTextUtil {

    @NotNull
    public static String normalize(@NotNull String original) {
        StringBuilder s = new StringBuilder(1024);
        // Literal backslash-n pairs become real newlines first, so escaped text still splits into
        // lines.
        original = Strings.replace(original, "\\n", "\n");
        StringTokenizer tokenizer = new StringTokenizer(original, "\n\r");
        while (tokenizer.hasMoreElements()) {
            String line = tokenizer.nextToken().trim();
            // Text up to the last ">" on a line is dropped. Lines starting with #, "# or // are
            // then skipped, and only letters and digits of the rest are kept, so "AMab-c/d"
            // becomes "AMabcd".
            int j = line.lastIndexOf('>');
            if (j != -1)
                line = line.substring(j + 1);
            if (line.startsWith("#") || line.startsWith("\"#") || line.startsWith("//"))
                continue;
            for (int k = 0; k < line.length(); k++) {
                char ch = line.charAt(k);
                if (Character.isLetterOrDigit(ch)) {
                    s.append(ch);
                }
            }
        }
        return s.toString();
    }

    public static boolean isWrapped(@NotNull String encrypted) {
        return encrypted.startsWith("AM") && encrypted.endsWith("MA");
    }

}

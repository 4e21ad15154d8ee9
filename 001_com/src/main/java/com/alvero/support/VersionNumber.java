/*
 * Parses a dotted version string into non-negative int components, keeps the original text, and
 * compares and hashes by the components only. Malformed text yields the empty array instead of an
 * exception, which AppVersion detects through length.
 */
package com.alvero.support;

import com.alvero.annotations.Nonnull;

import java.util.Arrays;

public final class VersionNumber implements Comparable {
    @Nonnull private final String text;
    @Nonnull private final int[] components;

    public VersionNumber(@Nonnull String text) {
        this.text = text;
        components = parseComponents(text);
    }

    @Nonnull
    public String getText() {
        return text;
    }

    public int length() {
        return components.length;
    }

    public int compareComponents(@Nonnull VersionNumber v) {
        int[] a = components;
        int[] b = v.components;
        int minLen = Math.min(a.length, b.length);
        for (int i = 0; i < minLen; i++) {
            if (a[i] != b[i]) {
                return Utils.compare(a[i], b[i]);
            }
        }
        // When one version is a prefix of the other, the longer one is greater, so 1.2 sorts
        // before 1.2.0.
        return Utils.compare(a.length, b.length);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VersionNumber that = (VersionNumber) o;

        // Only components count, so two strings written differently that parse to the same numbers
        // are equal.
        return Arrays.equals(components, that.components);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(components);
    }

    @Nonnull
    public static int[] parseComponents(@Nonnull String text) {
        if (text.isEmpty()) {
            return ArrayUtil.EMPTY_INTS;
        }
        // String.split drops trailing empty strings, so without this check "1.2." would parse as
        // 1.2.
        if (text.charAt(text.length() - 1) == '.') {
            return ArrayUtil.EMPTY_INTS;
        }

        String[] pieces = text.split("\\.");
        int[] components = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i];
            int n = Strings.parseInt(piece, -1);
            // A negative result from Strings.parseInt, including the -1 passed as its default,
            // rejects the whole string.
            if (n < 0) {
                return ArrayUtil.EMPTY_INTS;
            }
            components[i] = n;
        }
        return components;
    }

    public int getComponent(int i) {
        return components[i];
    }

    @Override
    public int compareTo(@Nonnull Object o) {
        return compareComponents((VersionNumber) o);
    }
}

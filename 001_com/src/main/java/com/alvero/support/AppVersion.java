/*
 * Wraps a VersionNumber that must have exactly three numeric parts, read as major, minor and
 * patch. Strings become versions through tryParse, which returns null for any other part count, or
 * parse, which throws instead. Equality and ordering both come from the parts, so versions compare
 * part by part as numbers.
 */
package com.alvero.support;

import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

import java.util.Objects;

public class AppVersion implements Comparable {
    private static final int PART_COUNT = 3;
    @Nonnull private final VersionNumber parts;

    public AppVersion(@Nonnull VersionNumber parts) {
        Preconditions2.requireEqual(parts.length(), PART_COUNT);
        this.parts = parts;
    }

    @Nullable
    public static AppVersion tryParse(@Nonnull String versionString) {
        VersionNumber v = new VersionNumber(versionString);
        if (v.length() != PART_COUNT) {
            return null;
        }
        return new AppVersion(v);
    }

    @Nonnull
    public static AppVersion parse(@Nonnull String versionString) {
        AppVersion version = tryParse(versionString);
        if (version == null) {
            throw new IllegalArgumentException("Invalid app version: " + versionString);
        }
        return version;
    }

    public int compareVersion(@Nonnull AppVersion v) {
        Preconditions2.requireEqual(v.parts.length(), PART_COUNT);
        // Parts are compared from major down, so 2.0.0 against 1.9.9 is settled at the first part;
        // the check above only guards the other side's part count.
        return parts.compareComponents(v.parts);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppVersion that = (AppVersion) o;

        return Objects.equals(parts, that.parts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parts);
    }

    @Override
    public String toString() {
        return getVersionString();
    }

    @Nonnull
    public String getMajorMinor() {
        // Built from the parsed numbers rather than the text, which getVersionString returns
        // unchanged.
        return getMajor() + "." + getMinor();
    }

    @Nonnull
    public String getVersionString() {
        return parts.getText();
    }

    public int getMajor() {
        return parts.getComponent(0);
    }

    public int getMinor() {
        return parts.getComponent(1);
    }

    public int getPatch() {
        return parts.getComponent(2);
    }

    @Override
    public int compareTo(@Nonnull Object o) {
        // The raw Comparable signature accepts any object, and anything that is not an AppVersion
        // fails the cast with ClassCastException.
        return compareVersion((AppVersion) o);
    }
}

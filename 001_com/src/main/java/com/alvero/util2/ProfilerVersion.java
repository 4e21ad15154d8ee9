/*
 * Wraps a VersionNumber that must have exactly three numeric parts, giving parsing,
 * major/minor/patch accessors and ordering. tryParse returns null for any other shape, parse turns
 * that into IllegalArgumentException, and comparison and equality delegate to the wrapped
 * VersionNumber.
 */
package com.alvero.util2;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfilerVersion implements Comparable {
  private static final int PART_COUNT = 3;

  @NotNull
  private final VersionNumber version;

  private ProfilerVersion(@NotNull VersionNumber version) {
    if (version.length() != PART_COUNT) Checks.fail();
    this.version = version;
  }

  @Nullable
  public static ProfilerVersion tryParse(@NotNull String text) {
    VersionNumber version = new VersionNumber(text);
    // Unparseable text has zero parts, so it is rejected here too; "5.1" (two parts) and "1.2.x"
    // both give null.
    if (version.length() != PART_COUNT) return null;
    return new ProfilerVersion(version);
  }

  @NotNull
  public static ProfilerVersion parse(@NotNull String text) {
    ProfilerVersion profilerVersion = tryParse(text);
    if (profilerVersion == null) throw new IllegalArgumentException("Invalid app version: " + text);
    return profilerVersion;
  }

  public int compareVersions(@NotNull ProfilerVersion another) {
    if (another.version.length() != PART_COUNT) Checks.fail();
    return version.compareParts(another.version);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ProfilerVersion profilerVersion = (ProfilerVersion) o;
    // Equality compares the parsed parts, not the original text.
    return Objects.equals(version, profilerVersion.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(version);
  }

  @Override
  public String toString() {
    return getVersionString();
  }

  @NotNull
  public String getMajorMinor() {
    return getMajor() + "." + getMinor();
  }

  @NotNull
  public String getVersionString() {
    return version.getText();
  }

  public int getMajor() {
    return version.getPart(0);
  }

  public int getMinor() {
    return version.getPart(1);
  }

  public int getPatch() {
    return version.getPart(2);
  }

  @Override
  public int compareTo(@NotNull Object anotherProfilerVersion) {
    // The cast means comparing with anything but a ProfilerVersion throws ClassCastException.
    return compareVersions((ProfilerVersion) anotherProfilerVersion);
  }
}

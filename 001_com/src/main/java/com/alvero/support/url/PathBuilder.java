package com.alvero.support.url;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins URL path segments with single slashes: the slashes at the ends of each segment are
 * dropped, empty segments are skipped, and a leading and a trailing slash are added where asked
 * for. For example "broker/" and "/guid" give "/broker/guid/" with both slashes.
 */
public class PathBuilder {
  /**
   * Each segment is stored without slashes at its ends and is never empty.
   */
  private final @NotNull List<String> segments = new ArrayList<>();
  private boolean leadingSlash;
  private boolean trailingSlash;

  /**
   * Protected so that subclasses can extend the builder. Other callers use create().
   */
  protected PathBuilder() {
  }

  public static @NotNull PathBuilder create() {
    return new PathBuilder();
  }

  public @NotNull PathBuilder leadingSlash(boolean value) {
    leadingSlash = value;
    return this;
  }

  public @NotNull PathBuilder setLeadingSlash(boolean value) {
    return leadingSlash(value);
  }

  public @NotNull PathBuilder trailingSlash(boolean value) {
    trailingSlash = value;
    return this;
  }

  public @NotNull PathBuilder setTrailingSlash(boolean value) {
    return trailingSlash(value);
  }

  public @NotNull PathBuilder append(@NotNull String segment) {
    int start = 0;
    int end = segment.length();
    while (start < end && segment.charAt(start) == '/') start++;
    while (end > start && segment.charAt(end - 1) == '/') end--;
    // A segment made only of slashes, or an empty one, adds nothing.
    if (start < end) {
      segments.add(segment.substring(start, end));
    }
    return this;
  }

  public @NotNull PathBuilder addPath(@NotNull String segment) {
    return append(segment);
  }

  public @NotNull String build() {
    String path = String.join("/", segments);
    if (leadingSlash) {
      path = "/" + path;
    }
    // Checking endsWith prevents a double slash. With no segments and both flags set, the result
    // is "/". With neither flag set, it is "".
    if (trailingSlash && !path.endsWith("/")) {
      path = path + "/";
    }
    return path;
  }
}

package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.RegexFactory;

import java.util.regex.Matcher;

/**
 * The matchers of {@link RegexFactory} under the names that the search fields and filters use.
 */
public final class PatternUtils extends RegexFactory {
  private PatternUtils() {
  }

  /**
   * These three names all compile the same way.
   */
  public static @NotNull Matcher compileMatcher(@NotNull String regex) { return compile(regex); }
  public static @NotNull Matcher regexMatcher(@NotNull String regex) { return compile(regex); }
  public static @NotNull Matcher cachedMatcher(@NotNull String regex) { return compile(regex); }
  /**
   * Uses the abbreviation glob rather than a plain regex.
   */
  public static @NotNull Matcher compileWildcard(@NotNull String filterString) { return compileAbbreviationGlob(filterString); }

  /** Compiles the glob, so that a bad pattern fails here. */
  public static @NotNull Matcher validatePattern(@NotNull String pattern, boolean caseSensitive, boolean abbreviation) {
    return compileGlob(pattern, caseSensitive, abbreviation);
  }
}

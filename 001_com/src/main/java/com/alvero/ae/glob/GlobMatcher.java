/*
 * Compiles a list of glob patterns into one regular expression and tests strings against it. The
 * constructor joins the patterns with newline separators, escapes them through toRegex and
 * compiles the result once. Equality and hash code follow the pattern list.
 */
package com.alvero.ae.glob;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

class GlobMatcher {
  @NotNull
  private final List<? extends String> patterns;
  /**
   * Hash of the pattern list, computed once at construction.
   */
  private final int hash;
  @NotNull
  private final Pattern compiled;

  GlobMatcher(@NotNull List<? extends String> patterns) {
    this.patterns = patterns;
    hash = this.patterns.hashCode();

    compiled = Pattern.compile(toRegex(Strings.join(patterns, "\n", true)));
  }

  // Escapes regex metacharacters; '*' becomes '.*'
  @NotNull
  static String toRegex(@NotNull String glob) {
    // Each replacement runs on the previous one's output. Backslash goes first so the backslashes
    // added by later steps are not doubled, and '.' goes before '*' so the dot of '.*' stays
    // unescaped. '?' is escaped too, so it matches only a literal '?'.
    return Strings.replace(Strings.replace(Strings.replace(Strings.replace(Strings.replace(Strings.replace(
        Strings.replace(Strings.replace(Strings.replace(Strings.replace(Strings.replace(Strings.replace(
        Strings.replace(Strings.replace(Strings.replace(Strings.replace(Strings.replace(Strings.replace(
        Strings.replace(glob,
        "\\", "\\\\"),
        ".", "\\."),
        "*", ".*"),
        "!", "\\!"),
        "?", "\\?"),
        "$", "\\$"),
        "+", "\\+"),
        "-", "\\-"),
        "=", "\\="),
        "^", "\\^"),
        "|", "\\|"),
        "(", "\\("),
        ")", "\\)"),
        "<", "\\<"),
        ">", "\\>"),
        "[", "\\["),
        "]", "\\]"),
        "{", "\\{"),
        "}", "\\}");
  }

  final boolean matches(@NotNull String input) {
    // find() is unanchored, so '*.log' becomes '.*\.log' and also matches 'app.log.1'.
    return compiled.matcher(input).find();
  }

  @NotNull
  public List<? extends String> getPatterns() {
    return patterns;
  }

  @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
  @Override
  public boolean equals(Object other) {
    return other instanceof GlobMatcher && Objects.equals(patterns, ((GlobMatcher)other).patterns);
  }

  @Override
  public int hashCode() {
    return hash;
  }
}

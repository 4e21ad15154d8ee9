/*
 * Turns filter text into java.util.regex matchers. In compileGlob, text starting with "=" is used
 * as a regex after that sign, and other text is treated as a glob that toRegex translates: "*"
 * becomes ".*" and each letter becomes an exact match, a case class or a camel case alternative.
 * Every matcher is returned bound to an empty string, so callers reset it on their own input.
 * Several methods are only alias names for compile or compileAbbreviationGlob.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFactory {

  public static final @NotNull String SPECIAL_CHARS = ".[](){}$^+-|!?\\";

  private static String escapeChar(char ch) {
    StringBuilder sb = new StringBuilder();
    if (SPECIAL_CHARS.indexOf(ch) != -1) {
      sb.append('\\').append(ch);
    } else if (Character.isLetterOrDigit(ch)) {
      sb.append(ch);
    } else {
      sb.append("\\u").append(Strings.toHex(ch, 4));
    }
    return sb.toString();
  }

  /**
   * Returns true when every character is an uppercase letter, allowing '*' only as the last
   * character. "NPE" and "NPE*" pass, while "NpE" and "N*E" fail. An empty pattern also counts as
   * all uppercase.
   */
  private static boolean isAllUpperCase(@NotNull String pattern) {
    for (int i = 0; i < pattern.length(); i++) {
      char ch = pattern.charAt(i);
      boolean regularUpperCase = Character.isLetter(ch) && Character.isUpperCase(ch);
      boolean wildCard = ch == '*' && i == pattern.length() - 1;
      if (!regularUpperCase && !wildCard) {
        return false;
      }
    }
    return true;
  }

  /**
   * Converts a glob to a regular expression: "*" matches any sequence, other special characters
   * are escaped. Letters match exactly when case sensitive and in either case otherwise; in
   * abbreviation mode an uppercase letter may also start a later camel case word.
   */
  public static @NotNull String toRegex(
      @NotNull String pattern, boolean caseSensitive, boolean abbreviation) {
    StringBuilder sb = new StringBuilder();
    // In all-uppercase abbreviation mode, humps get no lowercase alternative. Trace for "NPE": N
    // at index 0 gets no prefix, then P and E each get the identifier-character prefix, giving
    // N[a-zA-Z0-9\$_]*P[a-zA-Z0-9\$_]*E.
    boolean upperCase = isAllUpperCase(pattern);
    int upperCaseCount = 0;
    int i = 0;
    boolean upperCaseHasOptionalSuffix = false;
    boolean wildCardAdded = false;
    while (i < pattern.length()) {
      upperCaseHasOptionalSuffix = false;
      char ch = pattern.charAt(i);
      if (Character.isLetterOrDigit(ch)) {
        wildCardAdded = false;
        if (caseSensitive) {
          sb.append(ch);
        } else if (!abbreviation) {
          // [cC]
          sb.append('[');
          char c = Character.toLowerCase(ch);
          char C = Character.toUpperCase(ch);
          if (c != C) {
            sb.append(c).append('|').append(C);
          } else {
            sb.append(ch);
          }
          sb.append(']');
        } else if (Character.isUpperCase(ch)) {
          // CamelCase
          if (!upperCase) {
            sb.append('(');
          }
          // Each hump after the first may be preceded by any run of identifier characters. The
          // first letter gets no prefix.
          if (i > 0) {
            sb.append("[a-zA-Z0-9\\$_]*");
          }
          sb.append(ch);
          if (!upperCase) {
            sb.append('|').append(Character.toLowerCase(ch)).append(')');
          }
          upperCaseHasOptionalSuffix = true;
          // The post-increment compares the old count, so the 12th uppercase letter (old count 11)
          // appends ".*" and returns. Anything after that hump in the pattern is ignored.
          if (upperCaseCount++ > 10) {
            sb.append(".*");
            String regex = sb.toString();
            return regex;
          }
        } else if (Character.isLowerCase(ch)) {
          sb.append('[').append(ch).append('|').append(Character.toUpperCase(ch)).append(']');
        } else {
          sb.append(ch);
        }
      } else if (ch == '*') {
        // A run of stars collapses, so "a**b" produces a single ".*" between the letters.
        if (!wildCardAdded) {
          wildCardAdded = true;
          sb.append(".*");
        }
      } else {
        wildCardAdded = false;
        sb.append(escapeChar(ch));
      }
      i++;
    }
    if ((pattern.endsWith(" ") || wildCardAdded) && upperCaseHasOptionalSuffix) {
      sb.append("[a-z0-9]*");
    }
    String regex = sb.toString();
    return regex;
  }

  public static Matcher compile(@NotNull String pattern) {
    // DOTALL lets ".*" run across line terminators in the matched text.
    return Pattern.compile(pattern, Pattern.DOTALL).matcher("");
  }

  public static @NotNull Matcher compileGlob(
      @NotNull String filterString, boolean caseSensitive, boolean abbreviation) {
    if (filterString.startsWith("=")) {
      // UNICODE_CASE joins CASE_INSENSITIVE so that non-ASCII letters also match regardless of
      // case.
      int flags =
          Pattern.DOTALL
              | (caseSensitive ? 0 : (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
      Pattern pattern = Pattern.compile(filterString.substring(1), flags);
      return pattern.matcher("");
    } else {
      filterString = Strings.normalize(filterString, '*');
      String pattern = toRegex(filterString, caseSensitive, abbreviation);
      return compile(pattern);
    }
  }

  public static @NotNull Matcher compileLooseGlob(@NotNull String filterString) {
    return compileGlob(filterString, false, true);
  }

  public static @NotNull Matcher compileExpandedGlob(@NotNull String filterString) {
    // Unlike compileGlob, this method and compileAbbreviationGlob pass text straight to toRegex
    // without normalizing it, and a leading "=" is escaped as a literal instead of switching to
    // regex mode.
    String pattern = toRegex(filterString, true, false);
    return compile(pattern);
  }

  public static @NotNull Matcher compileAbbreviationGlob(@NotNull String filterString) {
    String pattern = toRegex(filterString, false, true);
    return compile(pattern);
  }

  // ---- the compile helpers above under the names that other callers use ----

  public static @NotNull Matcher createMatcher(@NotNull String regex) { return compile(regex); }
  public static @NotNull Matcher getMatcher(@NotNull String regex) { return compile(regex); }
  public static @NotNull Matcher matcher(@NotNull String regex) { return compile(regex); }
  public static @NotNull Matcher compileCamelHumpGlob(@NotNull String filterString) { return compileAbbreviationGlob(filterString); }

  /** A regular expression matcher with the given flags. */
  public static @NotNull Matcher compileWith(@NotNull String regex, boolean multiline, boolean ignoreCase) {
    // Unlike compile, this leaves out DOTALL, so "." does not match line terminators here.
    int flags = (multiline ? Pattern.MULTILINE : 0) | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
    return Pattern.compile(regex, flags).matcher("");
  }

  /** A matcher of a regular expression, or of a glob where isRegEx is false. */
  public static @NotNull Matcher createMatcher(@NotNull String pattern, boolean isRegEx, boolean caseSensitive) {
    // The glob path goes through compileGlob with abbreviation off, so a pattern starting with "="
    // is still taken as a regex even when isRegEx is false.
    if (!isRegEx) return compileGlob(pattern, caseSensitive, false);
    int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    return Pattern.compile(pattern, flags).matcher("");
  }
}

package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * String helpers: null and empty handling, joining and appending with separators, prefixes and
 * suffixes, parsing that gives null or a default instead of throwing, quoting and escaping, and
 * the conversion between text and bytes (always in {@link #CHARSET}).
 */
public class Strings {
  /** The charset of every text that the program writes and reads itself. */
  public static final @NotNull Charset CHARSET = StandardCharsets.UTF_8;
  /**
   * Aliases of CHARSET: all are UTF-8, so text written with one of them reads back with any other.
   */
  public static final @NotNull Charset UTF8 = StandardCharsets.UTF_8;
  public static final @NotNull Charset UTF_8 = StandardCharsets.UTF_8;
  public static final @NotNull Charset FILE_CHARSET = StandardCharsets.UTF_8;
  public static final @NotNull Charset ASCII = StandardCharsets.US_ASCII;
  /** The name of {@link #CHARSET}, for the APIs that take a charset name. */
  public static final @NotNull String ENCODING = "UTF-8";
  /**
   * The same name as ENCODING, under the name that file code uses.
   */
  public static final @NotNull String FILE_ENCODING = ENCODING;
  /** The platform's charset, for the text of child processes. */
  public static final @NotNull Charset defaultCharset = Charset.defaultCharset();

  /**
   * Protected, so subclasses can carry these helpers under another name; there are no instances
   * here.
   */
  protected Strings() {
  }

  // ---- null and empty ----

  public static boolean isEmpty(@Nullable2 String s) { return s == null || s.isEmpty(); }
  /**
   * The same test as isEmpty: text of only blanks counts as not empty.
   */
  public static boolean isNullOrEmpty(@Nullable2 String s) { return s == null || s.isEmpty(); }
  public static boolean isNotEmpty(@Nullable2 String s) { return s != null && !s.isEmpty(); }
  /**
   * Unlike isEmpty, text of only white space counts as blank too.
   */
  public static boolean isBlank(@Nullable2 String s) { return s == null || s.isBlank(); }

  public static @NotNull String nullToEmpty(@Nullable2 String s) { return s == null ? "" : s; }
  /**
   * Aliases of nullToEmpty: "" for null, the text itself otherwise.
   */
  public static @NotNull String notNull(@Nullable2 String s) { return nullToEmpty(s); }
  public static @NotNull String notNullize(@Nullable2 String s) { return nullToEmpty(s); }
  public static @NotNull String orEmpty(@Nullable2 String s) { return nullToEmpty(s); }
  public static @NotNull String ensureNotNull(@Nullable2 String s) { return nullToEmpty(s); }
  /**
   * Only null and "" become null; text of blanks is kept.
   */
  public static @Nullable2 String emptyToNull(@Nullable2 String s) { return isEmpty(s) ? null : s; }
  public static @Nullable2 String nullIfEmpty(@Nullable2 String s) { return emptyToNull(s); }
  /** A directory path as given, or null where none is given. */
  public static @Nullable2 String normalizeDir(@Nullable2 String s) { return emptyToNull(s); }

  /**
   * The text made fit to stand as one value in a comma-separated option string: each comma,
   * white space or quote becomes '_'.
   */
  public static @NotNull String sanitize(@NotNull String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Commas, both kinds of quote and any white space become '_', so "a, b" gives a__b.
      b.append(c == ',' || c == '"' || c == '\'' || Character.isWhitespace(c) ? '_' : c);
    }
    return b.toString();
  }

  /** The value, or the default where the value is null. */
  public static String orDefault(@Nullable2 String s, String defaultValue) { return s != null ? s : defaultValue; }
  /**
   * Unlike orDefault, an empty encoding name falls back to the default too.
   */
  public static String encodingOrDefault(@Nullable2 String encoding, String defaultValue) { return isEmpty(encoding) ? defaultValue : encoding; }
  /**
   * Aliases of orDefault: only null falls back, while an empty text is kept.
   */
  public static String valueOrDefault(@Nullable2 String s, String defaultValue) { return orDefault(s, defaultValue); }
  public static String notNullOr(@Nullable2 String s, String defaultValue) { return orDefault(s, defaultValue); }
  public static String defaultIfNull(@Nullable2 String s, String defaultValue) { return orDefault(s, defaultValue); }

  /** The value, or the default where the value is null or empty. */
  public static String defaultIfEmpty(@Nullable2 String s, String defaultValue) { return isEmpty(s) ? defaultValue : s; }

  /** Empty where the value equals the given one, such as a field that still shows its hint. */
  public static @NotNull String emptyIfEqual(@Nullable2 String s, @NotNull String value) { return s == null || s.equals(value) ? "" : s; }

  /** Null becomes empty and every line break becomes "\n". */
  public static @NotNull String normalize(@Nullable2 String s) {
    // The pair "\r\n" is replaced first; the other order would turn it into two breaks.
    return s == null ? "" : s.replace("\r\n", "\n").replace('\r', '\n');
  }

  /** The text with each run of c made a single c, such as "a**b" for "a*b" with '*'. */
  public static @NotNull String normalize(@NotNull String s, char c) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      // A c is appended only where the builder does not already end with c, so a leading c is kept
      // once.
      if (ch != c || b.length() == 0 || b.charAt(b.length() - 1) != c) b.append(ch);
    }
    return b.toString();
  }

  /** The text without one pair of surrounding double quotes, where it has them. */
  public static @NotNull String unquote(@NotNull String s) {
    // The length check keeps a lone quote from counting as both quotes, which would make
    // substring(1, 0) throw.
    return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
  }

  /**
   * Each break becomes one blank, so "a\r\nb" gives "a b".
   */
  public static @NotNull String toSingleLine(@NotNull String s) { return normalize(s).replace('\n', ' '); }

  // ---- joining and appending ----

  /** Joins the parts with the separator; with trailing, the separator follows the last part too. */
  public static @NotNull String join(@NotNull Collection<?> parts, @NotNull String separator, boolean trailing) {
    StringBuilder b = new StringBuilder();
    boolean first = true;
    for (Object part : parts) {
      // With trailing, every part is followed by the separator instead, so ["a", "b"] with ","
      // gives "a,b,"; no parts give "".
      if (!first && !trailing) b.append(separator);
      first = false;
      b.append(part);
      if (trailing) b.append(separator);
    }
    return b.toString();
  }

  public static @NotNull String join(@NotNull Object[] parts, @NotNull String separator, boolean trailing) {
    return join(Arrays.asList(parts), separator, trailing);
  }

  /** Each part on a line of its own, after the prefix. */
  public static @NotNull String join(@NotNull String prefix, @NotNull Collection<?> parts, @NotNull String separator, boolean trailing) {
    List<String> prefixed = new ArrayList<>(parts.size());
    // The prefix goes before each part, not once before the whole: "- " with a and b and "\n"
    // gives "- a\n- b".
    for (Object part : parts) prefixed.add(prefix + part);
    return join(prefixed, separator, trailing);
  }

  public static @NotNull String join(@NotNull String prefix, @NotNull Object[] parts, @NotNull String separator, boolean trailing) {
    return join(prefix, Arrays.asList(parts), separator, trailing);
  }

  public static @NotNull String formatItems(@NotNull String prefix, @NotNull Collection<?> parts, @NotNull String separator, boolean trailing) { return join(prefix, parts, separator, trailing); }
  public static @NotNull String formatItems(@NotNull String prefix, @NotNull Object[] parts, @NotNull String separator, boolean trailing) { return join(prefix, parts, separator, trailing); }

  /** The lines, each ended by a line break. */
  public static @NotNull String concatAll(@NotNull String[] lines) { return join(lines, "\n", true); }

  /**
   * Parts joined by a comma and a blank, with nothing after the last one.
   */
  public static @NotNull String join(@NotNull Object[] parts) { return join(parts, ", ", false); }
  /**
   * Unlike toText, the last line gets no line break.
   */
  public static @NotNull String joinLines(@NotNull Collection<?> lines) { return join(lines, "\n", false); }
  public static @NotNull String joinLines(@NotNull String[] lines) { return join(lines, "\n", false); }
  /** The lines as one text, each ended by a line break. */
  public static @NotNull String toText(@NotNull Collection<?> lines) { return join(lines, "\n", true); }

  /** Appends the text after the separator, or without it where the builder is still empty. */
  public static void appendSeparated(@NotNull StringBuilder b, @Nullable2 Object text, @NotNull Object separator) {
    // With an empty builder the separator is left out, so the first text comes without one.
    if (b.length() > 0) b.append(separator);
    // A null text is written as "null".
    b.append(text);
  }

  public static void appendWithSeparator(@NotNull StringBuilder b, @Nullable2 Object text, @NotNull Object separator) { appendSeparated(b, text, separator); }
  public static void append(@NotNull StringBuilder b, @Nullable2 Object text, @NotNull Object separator) { appendSeparated(b, text, separator); }

  /** Appends the separator unless the builder is empty or already ends with it. */
  public static void appendSeparator(@NotNull StringBuilder b, char separator) {
    // So two calls in a row add only one separator.
    if (b.length() > 0 && b.charAt(b.length() - 1) != separator) b.append(separator);
  }

  public static void appendLine(@NotNull StringBuilder b, @Nullable2 Object text, @NotNull String lineSeparator) {
    b.append(text).append(lineSeparator);
  }

  public static void appendRepeated(@NotNull StringBuilder b, @NotNull Object text, int count) {
    // A count of zero or less appends nothing.
    for (int i = 0; i < count; i++) b.append(text);
  }

  public static void appendChars(@NotNull StringBuilder b, char c, int count) { appendRepeated(b, c, count); }

  /**
   * String.repeat throws on a negative count; this gives "" instead.
   */
  public static @NotNull String repeat(char c, int count) { return count <= 0 ? "" : String.valueOf(c).repeat(count); }

  /** The text padded with spaces on the left to the given width. */
  public static @NotNull String pad(@NotNull String s, int width) { return s.length() >= width ? s : repeat(' ', width - s.length()) + s; }

  /**
   * A null half counts as "", so two nulls give "".
   */
  public static @NotNull String concat(@Nullable2 String a, @Nullable2 String b) { return nullToEmpty(a) + nullToEmpty(b); }

  /** Every line of the text after the prefix, each ended by a line break (a final break of the text adds no line). */
  public static @NotNull String prefixLines(@NotNull String prefix, @NotNull String text) {
    StringBuilder b = new StringBuilder();
    // split drops trailing empty strings, so "a\n" gives one line, while "" gives one empty line:
    // only the prefix and a break.
    for (String line : normalize(text).split("\n")) {
      b.append(prefix).append(line).append('\n');
    }
    return b.toString();
  }

  public static @NotNull String indent(@NotNull String indent, @NotNull String text) { return prefixLines(indent, text); }

  /** The count and the noun, with an "s" where the count is not one: "1 day", "3 days". */
  public static @NotNull String pluralize(long count, @NotNull String noun) { return count + " " + noun + (count == 1 ? "" : "s"); }

  // ---- prefixes, suffixes and parts ----

  public static boolean startsWith(@Nullable2 String s, @NotNull String prefix) { return s != null && s.startsWith(prefix); }

  /** Whether the text starts with the keyword, ignoring case and leading blanks. */
  public static boolean startsWithKeyword(@NotNull String s, @NotNull String keyword) {
    // A keyword longer than the text gives false, not an exception.
    return s.stripLeading().regionMatches(true, 0, keyword, 0, keyword.length());
  }

  public static boolean endsWithKeyword(@NotNull String s, @NotNull String keyword) {
    String t = s.stripTrailing();
    // A keyword longer than the text gives a negative offset, for which regionMatches gives false.
    return t.regionMatches(true, t.length() - keyword.length(), keyword, 0, keyword.length());
  }

  /**
   * Removes one occurrence only: "aab" with "a" gives "ab".
   */
  public static @NotNull String removePrefix(@NotNull String s, @NotNull String prefix) { return s.startsWith(prefix) ? s.substring(prefix.length()) : s; }
  public static @NotNull String stripPrefix(@NotNull String s, @NotNull String prefix) { return removePrefix(s, prefix); }
  /**
   * Removes one occurrence only: "abb" with "b" gives "ab".
   */
  public static @NotNull String removeSuffix(@NotNull String s, @NotNull String suffix) { return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s; }
  public static @NotNull String stripSuffix(@NotNull String s, @NotNull String suffix) { return removeSuffix(s, suffix); }
  public static @NotNull String trimSuffix(@NotNull String s, @NotNull String suffix) { return removeSuffix(s, suffix); }
  /** An event id of the log {@code logId} ({@code <logId>$<n>}) as its {@code $<n>} part, which a reader resolves against the log; other ids as they are. */
  public static @NotNull String shortenId(@NotNull String id, @NotNull String logId) { return !logId.isEmpty() && id.startsWith(logId + "$") ? id.substring(logId.length()) : id; }
  public static @NotNull String appendSuffix(@NotNull String s, @NotNull String suffix) { return s + suffix; }
  /**
   * Appends only where the suffix is missing, so calling it twice adds one suffix.
   */
  public static @NotNull String ensureEndsWith(@NotNull String s, @NotNull String suffix) { return s.endsWith(suffix) ? s : s + suffix; }
  /**
   * Only makes sure the path ends with the separator; nothing else about it changes.
   */
  public static @NotNull String normalizePath(@NotNull String path, @NotNull String separator) { return ensureEndsWith(path, separator); }

  /** The prefix and the value where the value is not empty, else empty. */
  public static @NotNull String prefixIfPresent(@Nullable2 String s, @NotNull String prefix) { return isEmpty(s) ? "" : prefix + s; }

  /** The text before the first occurrence of the marker, or all of it where there is none. */
  public static @NotNull String cutAt(@NotNull String s, @NotNull String marker) {
    int i = s.indexOf(marker);
    return i < 0 ? s : s.substring(0, i);
  }

  /** The text before the first occurrence of c, or all of it. */
  public static @NotNull String substringBefore(@NotNull String s, char c) {
    int i = s.indexOf(c);
    return i < 0 ? s : s.substring(0, i);
  }

  /** The text after the first occurrence of the marker, or all of it where there is none. */
  public static @NotNull String substringAfter(@NotNull String s, char c) {
    int i = s.indexOf(c);
    // The index plus 1 skips that one character: "k=v" with '=' gives "v"; with no c the whole
    // text comes back.
    return i < 0 ? s : s.substring(i + 1);
  }

  public static @NotNull String substringAfter(@NotNull String s, @NotNull String marker) {
    int i = s.indexOf(marker);
    // Where the marker is absent the whole text comes back, not "".
    return i < 0 ? s : s.substring(i + marker.length());
  }

  public static @NotNull String substringAfterLast(@NotNull String s, @NotNull String marker) {
    int i = s.lastIndexOf(marker);
    // The text after the last marker: "a.b.c" with "." gives "c"; with no marker, the whole text.
    return i < 0 ? s : s.substring(i + marker.length());
  }

  /**
   * lastIndexOf gives -1 where c is absent, so the whole text comes back; "a/b/c" with '/' gives
   * "c".
   */
  public static @NotNull String afterLast(@NotNull String s, char c) { return s.substring(s.lastIndexOf(c) + 1); }
  public static @NotNull String lastSegment(@NotNull String s, char c) { return afterLast(s, c); }

  /** The text after the last of any of the given characters, such as the file name of a path. */
  public static @NotNull String afterLastAnyOf(@NotNull String s, @NotNull String chars) {
    int last = -1;
    // The largest last index among the characters wins: "C:\d\e/f.txt" with "/\" gives f.txt.
    for (int i = 0; i < chars.length(); i++) last = Math.max(last, s.lastIndexOf(chars.charAt(i)));
    return s.substring(last + 1);
  }

  public static @NotNull String substringAfterLastAny(@NotNull String s, @NotNull String chars) { return afterLastAnyOf(s, chars); }

  /** The text cut to at most maxLength characters, with "..." where it was cut. */
  public static @NotNull String truncate(@NotNull String s, int maxLength) {
    // Cut text keeps maxLength - 3 characters and then "...": "abcdef" with 5 gives "ab..."; below
    // 3, only "..." is kept.
    return s.length() <= maxLength ? s : s.substring(0, Math.max(0, maxLength - 3)) + "...";
  }

  /** Removes the given characters from both ends. */
  public static @NotNull String trimChars(@NotNull String s, @NotNull String chars) {
    int from = 0, to = s.length();
    while (from < to && chars.indexOf(s.charAt(from)) >= 0) from++;
    while (to > from && chars.indexOf(s.charAt(to - 1)) >= 0) to--;
    // Text made only of those characters gives "".
    return s.substring(from, to);
  }

  /** The text in pieces of at most size characters. */
  public static @NotNull List<String> splitIntoChunks(@NotNull String s, int size) {
    List<String> chunks = new ArrayList<>();
    // Size must be above zero, or the index never moves on; the last piece holds the rest: "abcde"
    // with 2 gives ab, cd, e.
    for (int i = 0; i < s.length(); i += size) chunks.add(s.substring(i, Math.min(s.length(), i + size)));
    return chunks;
  }

  public static @NotNull List<String> splitBySize(@NotNull String s, int size) { return splitIntoChunks(s, size); }

  /** The text broken into lines of at most lineLength characters, at blanks where there are any. */
  public static @NotNull String wrap(@NotNull String text, int lineLength) {
    StringBuilder b = new StringBuilder();
    int lineStart = 0;
    for (String word : text.split(" ")) {
      // A word starts a new line where a blank and the word would go past lineLength; a word
      // longer than lineLength still gets a line of its own, not cut.
      if (b.length() - lineStart > 0 && b.length() - lineStart + 1 + word.length() > lineLength) {
        b.append('\n');
        // lineStart is where the current line begins in the builder, so the difference is the
        // line's length so far.
        lineStart = b.length();
      }
      else if (b.length() > lineStart) {
        b.append(' ');
      }
      b.append(word);
    }
    return b.toString();
  }

  // ---- replacing ----

  public static @NotNull String replace(@NotNull String s, @NotNull String what, @NotNull String with) { return s.replace(what, with); }

  /** Replaces each pair: what1, with1, what2, with2, ... */
  public static @NotNull String replaceAll(@NotNull String s, @NotNull String... pairs) {
    // Pairs are applied in order, each to the result of the one before; an odd last entry is
    // ignored.
    for (int i = 0; i + 1 < pairs.length; i += 2) s = s.replace(pairs[i], pairs[i + 1]);
    return s;
  }

  public static @NotNull String replacePairs(@NotNull String s, @NotNull String... pairs) { return replaceAll(s, pairs); }
  public static @NotNull String replacePlaceholders(@NotNull String s, @NotNull String... pairs) { return replaceAll(s, pairs); }
  public static @NotNull String replaceSeparator(@NotNull String s, @NotNull String separator, @NotNull String with) { return s.replace(separator, with); }

  // ---- parsing: null or the default instead of an exception ----

  public static @Nullable2 Integer parseIntOrNull(@Nullable2 String s) {
    if (s == null) return null;
    try {
      // Blanks around the number are allowed: " 42 " gives 42.
      return Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public static @Nullable2 Integer parseInteger(@Nullable2 String s) { return parseIntOrNull(s); }
  public static @Nullable2 Integer tryParseInt(@Nullable2 String s) { return parseIntOrNull(s); }

  /**
   * The default stands in for null, for text that is not a number and for a number beyond the int
   * range.
   */
  public static int parseInt(@Nullable2 String s, int defaultValue) {
    Integer v = parseIntOrNull(s);
    return v != null ? v : defaultValue;
  }

  public static int parseIntOr(@Nullable2 String s, int defaultValue) { return parseInt(s, defaultValue); }
  /** The number of the leading digits, as the 25 of "25.0.4" or the 8 of "8.0_292"; the default where there are none. */
  public static int parseIntOrDefault(@Nullable2 String s, int defaultValue) {
    if (s == null) return defaultValue;
    String t = s.trim();
    int end = 0;
    while (end < t.length() && t.charAt(end) >= '0' && t.charAt(end) <= '9') end++;
    // No leading digits gives "", which fails to parse, so the default; so do digits beyond the
    // int range.
    return parseInt(t.substring(0, end), defaultValue);
  }

  public static @Nullable2 Long tryParseLong(@Nullable2 String s) {
    if (s == null) return null;
    try {
      // Blanks around the number are allowed; text beyond the long range gives null.
      return Long.parseLong(s.trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public static @Nullable2 Long parseNumber(@Nullable2 String s) { return tryParseLong(s); }

  public static long parseLong(@Nullable2 String s, long defaultValue) {
    Long v = tryParseLong(s);
    return v != null ? v : defaultValue;
  }

  public static @Nullable2 Double parseDouble(@Nullable2 String s) {
    if (s == null) return null;
    try {
      // "NaN" and "Infinity" parse too, to those values.
      return Double.parseDouble(s.trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public static @Nullable2 Double tryParseDouble(@Nullable2 String s) { return parseDouble(s); }

  /** Whether the text is one or more decimal digits. */
  public static boolean isNumber(@Nullable2 String s) {
    if (isEmpty(s)) return false;
    // Character.isDigit also accepts digits of other scripts than ASCII, such as Arabic-Indic
    // ones.
    for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return false;
    return true;
  }

  public static boolean isNumeric(@Nullable2 String s) { return isNumber(s); }

  /** A dotted name of Java identifiers, such as java.lang.String or Outer$Inner. */
  public static boolean isValidClassName(@Nullable2 String name) {
    if (isEmpty(name)) return false;
    // With -1 empty parts are kept, so "a..b" or a trailing dot fails.
    for (String part : name.split("\\.", -1)) {
      // Outer$Inner passes, since '$' may start and continue a Java identifier.
      if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) return false;
      for (int i = 1; i < part.length(); i++) if (!Character.isJavaIdentifierPart(part.charAt(i))) return false;
    }
    return true;
  }

  /** A dotted name such as a.b.C. */
  public static boolean isQualifiedName(@NotNull String name) { return name.indexOf('.') > 0; }

  /** A dotted name whose last part starts with an upper-case letter, such as java.lang.String. */
  public static boolean looksLikeClassName(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    // A dot at the start or at the end gives false.
    return dot > 0 && dot + 1 < name.length() && Character.isUpperCase(name.charAt(dot + 1));
  }

  /**
   * A prefix test, not a regular expression.
   */
  public static boolean matches(@NotNull String s, @NotNull String prefix) { return s.startsWith(prefix); }

  // ---- quoting and escaping ----

  public static @NotNull String quote(@Nullable2 Object s) { return "\"" + s + "\""; }

  /** Quotes the text for a POSIX shell: in single quotes, with each single quote escaped. */
  public static @NotNull String shellQuote(@NotNull String s) { return "'" + s.replace("'", "'\\''") + "'"; }

  /** Escapes backslashes, quotes and control characters, as a JSON string needs. */
  public static @NotNull String escape(@NotNull String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"' -> b.append("\\\"");
        case '\\' -> b.append("\\\\");
        case '\n' -> b.append("\\n");
        case '\r' -> b.append("\\r");
        case '\t' -> b.append("\\t");
        default -> {
          // Other control characters below 0x20 get a four-digit hex escape, such as 0001 for
          // 0x01.
          if (c < 0x20) b.append(String.format("\\u%04x", (int)c));
          else b.append(c);
        }
      }
    }
    return b.toString();
  }

  /** Escapes the given characters with a backslash. */
  public static @NotNull String escapeChars(@NotNull String s, @NotNull String chars) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // The backslash itself is always escaped too, so an added backslash and one of the text stay
      // apart.
      if (chars.indexOf(c) >= 0 || c == '\\') b.append('\\');
      b.append(c);
    }
    return b.toString();
  }

  public static @NotNull String escapeHtml(@NotNull String s) {
    // The ampersand goes first, or those of the entities added after it would be escaped again.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Like escapeHtml with the single quote also escaped, as &apos;; null gives "".
   */
  public static @NotNull String xmlEscape(@Nullable2 String s) { return escapeHtml(nullToEmpty(s)).replace("'", "&apos;"); }

  /** A text fit for a log line: one line, quoted. */
  public static @NotNull String forLog(@Nullable2 String s) { return s == null ? "null" : quote(toSingleLine(s)); }

  /** A command-line option as the user types it. */
  public static @NotNull String optionText(@NotNull String option) { return quote(option); }

  public static @NotNull String toDisplayText(@Nullable2 String s) { return nullToEmpty(s); }
  public static @NotNull String toDisplayString(@Nullable2 String s) { return nullToEmpty(s); }
  /**
   * Null gives "", and line breaks become blanks.
   */
  public static @NotNull String toLabelText(@Nullable2 String s) { return toSingleLine(nullToEmpty(s)); }
  /**
   * Null and "" both show as "<unnamed>".
   */
  public static @NotNull String displayName(@Nullable2 String s) { return isEmpty(s) ? "<unnamed>" : s; }
  /**
   * Null gives "null".
   */
  public static @NotNull String valueToString(@Nullable2 Object value) { return String.valueOf(value); }

  public static @Nullable2 String intern(@Nullable2 String s) { return s == null ? null : s.intern(); }

  // ---- hex ----

  public static @NotNull String toHex(int value) { return Integer.toHexString(value); }
  /**
   * Masked so a negative short gives four digits, not eight: (short) -1 gives ffff.
   */
  public static @NotNull String toHex(short value) { return Integer.toHexString(value & 0xffff); }
  public static @NotNull String toHex(long value) { return Long.toHexString(value); }

  /** The value in hex, padded with zeros to the given number of digits. */
  public static @NotNull String toHex(long value, int digits) { return formatHex(value, digits); }

  public static @NotNull String formatHex(long value, int digits) {
    String hex = Long.toHexString(value);
    // Only the low digits are kept where the value has more: 0x12345 with 4 gives 2345.
    if (hex.length() > digits) hex = hex.substring(hex.length() - digits);
    return repeat('0', digits - hex.length()) + hex;
  }

  /** The value in hex, padded with zeros to the given number of digits. */
  public static @NotNull String toHexPadded(int value, int digits) { return formatHex(value & 0xffffffffL, digits); }

  /**
   * Negative values show in two's complement: -1 gives 0xffffffff.
   */
  public static @NotNull String intToHex(int value) { return "0x" + Integer.toHexString(value); }
  public static @NotNull String longToHex(long value) { return "0x" + Long.toHexString(value); }
  public static @NotNull String idToHex(long id) { return longToHex(id); }
  /**
   * Four digits, as a char is 16 bits: 'A' gives 0041.
   */
  public static @NotNull String charToHex(char c) { return formatHex(c, 4); }
  /**
   * Read as unsigned: -1 gives 18446744073709551615.
   */
  public static @NotNull String formatUnsigned(long value) { return Long.toUnsignedString(value); }

  // ---- text and bytes ----

  public static byte @NotNull [] toBytes(@NotNull String s) { return s.getBytes(CHARSET); }
  public static byte @NotNull [] stringToBytes(@NotNull String s) { return toBytes(s); }
  /**
   * CHARSET is also UTF-8, so these agree with toBytes and fromBytes.
   */
  public static byte @NotNull [] toUtf8Bytes(@NotNull String s) { return s.getBytes(StandardCharsets.UTF_8); }
  public static byte @NotNull [] encodeUtf8(@NotNull String s) { return toUtf8Bytes(s); }
  public static @NotNull String fromBytes(byte @NotNull [] bytes) { return new String(bytes, CHARSET); }
  public static @NotNull String decodeUtf8(byte @NotNull [] bytes) { return new String(bytes, StandardCharsets.UTF_8); }

  /**
   * Null gives null rather than "".
   */
  public static @Nullable2 String bytesToString(byte @Nullable2 [] bytes) { return bytes == null ? null : fromBytes(bytes); }
}

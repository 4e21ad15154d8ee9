package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ag.log.Logger2;

import app.hash.IntCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * basic routines related to Strings
 * see also Strings
 */
public class StringUtils extends Strings {

  /**
   * Converts input list to a string with separate arguments quoted if needed.
   * Arguments are quoted using {@link #quoteIfNeeded(CharSequence)} and separated by 1 white space.
   */
  public static @NotNull String joinQuoted(@NotNull List<? extends CharSequence> args) {
    return join(args, StringUtils::quoteIfNeeded);
  }

  /**
   * Converts input list to a string. Each argument is converted with the given mapper;
   * empty results are skipped, the rest are separated by 1 white space.
   */
  public static @NotNull <T extends CharSequence> String join(
      @NotNull List<? extends T> args,
      @NotNull Function<? super T, ? extends CharSequence> mapper) {
    return CharSequenceUtils.join(args, mapper, " ");
  }

  /**
   * @see #joinQuoted(List)
   */
  public static @NotNull String joinQuotedArgs(String... args) {
    return joinQuoted(Arrays.asList(args));
  }

  public static @NotNull List<String> splitCommandLine(@NotNull String s) {
    return splitCommandLineKeepQuotes(s, false);
  }

  /**
   * @return List of args, splits on whitespace, accepts "args" in double quotes
   */
  public static @NotNull List<String> splitCommandLineKeepQuotes(@NotNull String s, boolean keepQuotesIfPresent) {
    return splitCommandLineWithSingleQuotes(s, keepQuotesIfPresent, false);
  }

  public static @NotNull List<String> splitCommandLineWithSingleQuotes(@NotNull String s, boolean keepQuotesIfPresent, boolean acceptSingleQuotes) {
    return splitCommandLineFull(s, keepQuotesIfPresent, acceptSingleQuotes, false);
  }

  /**
   * @return List of args, splits on whitespace, accepts quoted strings like "a b" quoted, single quoted or double quoted
   */
  public static @NotNull List<String> splitCommandLineFull(@NotNull String s, boolean keepQuotesIfPresent, boolean acceptSingleQuotes, boolean escapedQuotes) {
    if (!escapedQuotes) s = s.trim();
    final List<String> result = new ArrayList<>();
    if (s.isEmpty()) {
      return result;
    }

    StringBuilder current = new StringBuilder(128);
    boolean inQuotes = false;
    boolean lastQuoteEscaped = false;

    final IntCollection quoteList = new IntCollection();
    quoteList.add('\"');
    if (acceptSingleQuotes) {
      quoteList.add('\'');
    }
    char lastQuote = '\u0000';
    boolean added = false;
    for (int i = 0; i < s.length(); i++) {
      final char cur = s.charAt(i);

      if (inQuotes ? lastQuote == cur : quoteList.contains(cur)) {
        if (!lastQuoteEscaped) {
          inQuotes = !inQuotes;
          added = true;
          lastQuote = cur;
          if (keepQuotesIfPresent) current.append(cur);
        }
        else {
          lastQuoteEscaped = false;
          current.append(cur);
        }
      } else if (Character.isWhitespace(cur)) {
        if (inQuotes) {
          current.append(cur);
        }
        else if (!current.isEmpty() || escapedQuotes || added) {
          result.add(current.toString());
          current.setLength(0);
          added = false;
        }
      } else if (cur == '\\' && i < s.length() - 1 && (inQuotes ? lastQuote == s.charAt(i + 1) : quoteList.contains(s.charAt(i + 1)))) {
        lastQuoteEscaped = true;
        if (keepQuotesIfPresent) current.append(cur);
      } else {
        current.append(cur);
      }
    }

    if (escapedQuotes || !current.isEmpty() || added) result.add(current.toString());
    return result;
  }

  /**
   * Escapes any double quote characters. If the string is empty or contains spaces or '|' characters,
   * it is surrounded in double quotes.
   */
  public static @NotNull String quoteIfNeeded(@NotNull CharSequence txt) {
    StringBuilder sb = new StringBuilder(txt);
    CharSequenceUtils.escapeQuotes(sb);
    if (sb.isEmpty() || CharSequenceUtils.indexOf(sb, ' ') >= 0|| CharSequenceUtils.indexOf(sb, '|') >= 0) {
      int nTrailingBackslashes = sb.length() - CharSequenceUtils.trimTrailing(sb, '\\').length();
      CharSequenceUtils.wrapInQuotes(sb);
      CharSequenceUtils.appendRepeated(sb, '\\', nTrailingBackslashes);
    }
    return sb.toString();
  }

  /**
   * {@link CharSequence} utilities.  Meant to only be used when it is convenient not to turn the
   * given object into a {@link String}.
   */
  // ---- the helpers of Strings under the names that some callers use ----

  public static final @NotNull java.nio.charset.Charset LATIN1 = java.nio.charset.StandardCharsets.ISO_8859_1;

  public static boolean startsWithIgnoreCase(@NotNull String s, @NotNull String prefix) {
    return s.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static @Nullable2 Integer parseIntegerOrNull(@Nullable2 String s) { return parseIntOrNull(s); }
  public static @Nullable2 Long parseLongOrNull(@Nullable2 String s) { return tryParseLong(s); }
  public static @Nullable2 Double parseDoubleOrNull(@Nullable2 String s) { return parseDouble(s); }
  public static long parseLongOr(@Nullable2 String s, long defaultValue) { return parseLong(s, defaultValue); }
  public static int toIntOrDefault(@Nullable2 String s, int defaultValue) { return parseInt(s, defaultValue); }
  public static boolean isDigits(@Nullable2 String s) { return isNumber(s); }

  public static @NotNull String escapeXml(@Nullable2 String s) { return xmlEscape(s); }
  public static @NotNull String asString(@Nullable2 Object value) { return value == null ? "" : value.toString(); }
  public static @NotNull String formatName(@Nullable2 Object name) { return quote(name); }
  public static @NotNull String escapeName(@Nullable2 String name) { return quote(escape(nullToEmpty(name))); }
  public static @NotNull String formatCount(long count, @NotNull String noun) { return pluralize(count, noun); }
  public static @NotNull String quoteArgument(@NotNull String arg) { return quoteIfNeeded(arg); }

  public static void appendJoined(@NotNull StringBuilder b, @Nullable2 Object text, @NotNull Object separator) { appendSeparated(b, text, separator); }
  public static void appendln(@NotNull StringBuilder b, @Nullable2 Object text, @NotNull String lineSeparator) { appendLine(b, text, lineSeparator); }

  /** The two parts joined with a blank, leaving out an empty one. */
  public static @NotNull String combine(@Nullable2 String a, @Nullable2 String b) {
    if (isEmpty(a)) return nullToEmpty(b);
    if (isEmpty(b)) return a;
    return a + " " + b;
  }

  public static @NotNull String merge(@Nullable2 String a, @Nullable2 String b) { return combine(a, b); }
  public static @NotNull String substituteAppName(@Nullable2 String a, @Nullable2 String b) { return combine(a, b); }

  public static @NotNull String withDefault(@Nullable2 String s, String defaultValue) { return defaultIfEmpty(s, defaultValue); }
  public static @NotNull String emptyIfNull(@Nullable2 String s) { return nullToEmpty(s); }

  public static @Nullable2 String trimToNull(@Nullable2 String s) { return s == null ? null : emptyToNull(s.trim()); }

  public static @NotNull String abbreviate(@NotNull String s, int maxLength) { return truncate(s, maxLength); }
  public static @NotNull String shorten(@NotNull String s, int maxLength) { return truncate(s, maxLength); }
  public static @NotNull String strip(@NotNull String s, @NotNull String chars) { return trimChars(s, chars); }
  public static @NotNull String replaceChars(@NotNull String s, @NotNull String chars) { return escapeChars(s, chars); }
  public static @NotNull String ensureSuffix(@NotNull String s, @NotNull String suffix) { return ensureEndsWith(s, suffix); }
  public static @NotNull String ensurePrefix(@NotNull String s, @NotNull String prefix) { return s.startsWith(prefix) ? s : prefix + s; }
  public static @NotNull String adjustSuffix(@NotNull String s, @NotNull String suffix) { return ensureEndsWith(s, suffix); }
  public static @NotNull String fileName(@NotNull String path, @NotNull String separators) { return afterLastAnyOf(path, separators); }
  public static @NotNull String split(@NotNull String s, char c) { return substringBefore(s, c); }
  public static @NotNull String substringFrom(@NotNull String s, char c) { int i = s.indexOf(c); return i < 0 ? s : s.substring(i + 1); }
  public static @NotNull List<String> chunk(@NotNull String s, int size) { return splitIntoChunks(s, size); }

  public static @NotNull String formatHash(int hash) { return toHex(hash); }
  /** A non-negative count as fixed-width decimal text, so that the texts sort as the numbers do. */
  public static @NotNull String toSortKey(int count) { return String.format("%010d", count); }
  public static @NotNull String formatFlags(int flags) { return intToHex(flags); }

  /** Whether the text names a file rather than a class: it holds a path separator. */
  public static boolean looksLikePath(@NotNull String s) { return s.indexOf('/') >= 0 || s.indexOf('\\') >= 0; }

  public static byte @NotNull [] getBytes(@NotNull String s) { return toBytes(s); }
  public static byte @NotNull [] encode(@NotNull String s) { return toUtf8Bytes(s); }
  public static @NotNull String decode(byte @NotNull [] bytes) { return decodeUtf8(bytes); }
  public static @NotNull String fromUtf8(byte @NotNull [] bytes) { return decodeUtf8(bytes); }
  /** Command output as text; null gives the empty string. */
  public static @NotNull String nullToEmpty(byte @Nullable2 [] bytes) { return bytes == null ? "" : fromUtf8(bytes); }
  public static @NotNull String asText(byte @NotNull [] bytes) { return fromBytes(bytes); }

  private static class CharSequenceUtils {

    public static void appendRepeated(@NotNull Appendable out, char chr, int count) {
      Preconditions2.requireNonNegative(count);
      try {
        for (int i = 0; i < count; ++i)
          out.append(chr);
      } catch (IOException ex) {
        // Reasonably impossible
        Logger2.error(ex);
      }
    }

    public static @NotNull StringBuilder trimTrailing(@NotNull StringBuilder s, char chr) {
      int i = s.length() - 1;
      while (i >= 0 && s.charAt(i) == chr)
        --i;
      s.setLength(i + 1);
      return s;
    }

    public static void wrapInQuotes(@NotNull StringBuilder sb) {
      wrapWith(sb, '"');
    }

    public static void wrapWith(@NotNull StringBuilder sb, char chr) {
      sb.insert(0, chr);
      sb.append(chr);
    }

    public static void escapeQuotes(@NotNull StringBuilder buf) {
      escapeWith(buf, '"');
    }

    public static void escapeWith(@NotNull StringBuilder buf, char promptChar) {
      int index = 0;
      while ((index = indexOf(buf, promptChar, index)) >= 0) {
        buf.insert(index, '\\');
        index += 2;
      }
    }

    public static int indexOf(@NotNull CharSequence str, char chr) {
      return indexOf(str, chr, 0, str.length());
    }

    public static int indexOf(@NotNull CharSequence str, char chr, int fromIndex) {
      return indexOf(str, chr, fromIndex, str.length());
    }

    public static int indexOf(@NotNull CharSequence str, char chr, int fromIndex, int length) {
      length = Math.min(length, str.length());
      fromIndex = Math.max(fromIndex, 0);
      for (int i = fromIndex; i < length; ++i) {
        if (str.charAt(i) == chr)
          return i;
      }
      return -1;
    }

    public static @NotNull <T> String join(@NotNull Iterable<? extends T> strings,
                                           @NotNull Function<? super T, ? extends CharSequence> mapper, @NotNull String delimiter) {
      StringBuilder sb = new StringBuilder();
      joinInto(strings, mapper, delimiter, sb);
      return sb.toString();
    }

    public static <T> void joinInto(@NotNull Iterable<? extends T> strings,
                                    @NotNull Function<? super T, ? extends CharSequence> mapper, @NotNull String delimiter, @NotNull StringBuilder sb) {
      boolean first = true;
      for (T object : strings) {
        CharSequence str = mapper.apply(object);
        if (isNullOrEmpty(str))
          continue;
        if (first)
          first = false;
        else
          sb.append(delimiter);
        sb.append(str);
      }
    }

    public static boolean isNullOrEmpty(@Nullable2 CharSequence s) {
      return s == null || s.isEmpty();
    }
  }
}

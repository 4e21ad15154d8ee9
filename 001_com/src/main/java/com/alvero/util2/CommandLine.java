/*
 * Joins argument lists into one command-line string and splits such strings back into arguments,
 * with double-quote (optionally single-quote) grouping and backslash escaping of quote characters.
 * Joining maps each part, for example through quoteArg, and the private Quoting helpers skip null
 * or empty mapped parts. Every split overload ends in splitArgsFull, defaulting to quotes
 * stripped, single quotes not recognised and empty arguments dropped.
 */
package com.alvero.util2;

import app.hash.IntBitSet;
import com.alvero.util2.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandLine {
  @NotNull
  public static String joinCharSequences(@NotNull List<? extends CharSequence> parts) {
    // Because quoteArg turns an empty part into two quote characters, empty parts survive here,
    // unlike in joinMapped with a mapper that returns empty text.
    return joinMapped(parts, CommandLine::quoteArg);
  }

  /**
   * Warning: does not quote anything
   */
  @NotNull
  public static <T extends CharSequence> String joinMapped(@NotNull List<? extends T> parts, @NotNull Function<? super T, ? extends CharSequence> mapper) {
    return Quoting.joinIterable(parts, mapper, " ");
  }

  @NotNull
  public static String joinStrings(String... parts) {
    return joinCharSequences(Arrays.asList(parts));
  }

  @NotNull
  public static List<String> splitArgs(@NotNull String s) {
    return splitArgsKeepQuotes(s, false);
  }

  @NotNull
  public static List<String> splitArgsKeepQuotes(@NotNull String s, boolean keepQuotes) {
    return splitArgsWithOptions(s, keepQuotes, false);
  }

  @NotNull
  public static List<String> splitArgsWithOptions(@NotNull String s, boolean keepQuotes, boolean allowSingleQuotes) {
    return splitArgsFull(s, keepQuotes, allowSingleQuotes, false);
  }


  @NotNull
  public static List<String> splitArgsFull(@NotNull String s, boolean keepQuotes, boolean allowSingleQuotes, boolean keepEmptyArguments) {
    // Without keepEmptyArguments, outer whitespace is trimmed so it cannot produce empty
    // arguments; with it, each unquoted whitespace character ends an argument, so "a  b" yields
    // "a", "", "b".
    if (!keepEmptyArguments) s = s.trim();
    List<String> result = new ArrayList<>();
    if (s.isEmpty()) return result;
    StringBuilder sb = new StringBuilder(128);
    boolean inQuote = false;
    boolean escaped = false;
    IntBitSet quoteChars = new IntBitSet();
    quoteChars.add('\"');
    if (allowSingleQuotes) quoteChars.add('\'');
    // Remembers which quote opened the current span, so inside '...' only ' closes it and a double
    // quote is ordinary text.
    char lastQuoteChar = 0;
    /**
     * We need this hack because of "" or ''
     */
    boolean quotedSomeemptyString = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Outside quotes any allowed quote character toggles; inside, only the opening one does. An
      // escaped quote is kept literally and clears the escape flag. Toggling sets the empty-string
      // flag, so a "" b gives "a", "", "b".
      if (inQuote ? lastQuoteChar == c : quoteChars.contains(c)) {
        if (!escaped) {
          inQuote = !inQuote;
          lastQuoteChar = c;
          quotedSomeemptyString = true;
          if (!keepQuotes) continue;
        } else {
          escaped = false;
        }
      } else if (Character.isWhitespace(c)) {
        if (!inQuote) {
          if (keepEmptyArguments || sb.length() > 0 || quotedSomeemptyString) {
            result.add(sb.toString());
            quotedSomeemptyString = false;
            sb.setLength(0);
          }
          continue;
        }
      } else if (c == '\\' && i < s.length() - 1) {
        char nextChar = s.charAt(i + 1);
        if (inQuote ? lastQuoteChar == nextChar : quoteChars.contains(nextChar)) {
          escaped = true;
          if (!keepQuotes) continue;
        }
      }
      sb.append(c);
    }
    // Flush the last argument under the same rule used at whitespace.
    if (keepEmptyArguments || sb.length() > 0 || quotedSomeemptyString)
      result.add(sb.toString());
    return result;
  }

  /**
   * We process escaped quotes inside quotes: "t\"est" -> t"est
   */
  @NotNull
  public static String quoteArg(@NotNull CharSequence s) {
    // Trailing backslashes are moved outside the closing quote so they cannot escape it: a b\
    // becomes "a b"\ and splits back to a b\.
    StringBuilder builder = new StringBuilder(s);
    Quoting.escapeDoubleQuotes(builder);
    if (builder.length() == 0 || Quoting.indexOfChar(builder, ' ') >= 0 || Quoting.indexOfChar(builder, '|') >= 0) {
      // trimTrailing shortens builder in place, so cnt is the number of trailing backslashes
      // removed.
      final int cnt = builder.length() - Quoting.trimTrailing(builder, '\\').length();
      Quoting.wrapInDoubleQuotes(builder);
      Quoting.appendRepeated(builder, '\\', cnt);
    }
    return builder.toString();
  }

  /**
   * StringBuilder and CharSequence helpers used by the joining and quoting methods above.
   */
  private static class Quoting {
    public static void appendRepeated(@NotNull Appendable builder, char c, int count) {
      if (count < 0) Checks.fail();
      try {
        for (int i = 0; i < count; i++) builder.append(c);
      } catch (IOException e) {
        // Appendable.append declares IOException; a StringBuilder never throws it, but other
        // Appendables may, and the error is logged rather than propagated.
        Log.error(e);
      }
    }

    @NotNull
    public static StringBuilder trimTrailing(@NotNull StringBuilder builder, char c) {
      // Walks back from the last character; if every character is c, len ends at -1 and the
      // builder becomes empty.
      int len = builder.length() - 1;
      while (len >= 0 && builder.charAt(len) == c) len--;
      builder.setLength(len + 1);
      return builder;
    }

    public static void wrapInDoubleQuotes(@NotNull StringBuilder builder) {
      wrapWith(builder, '\"');
    }

    public static void wrapWith(@NotNull StringBuilder builder, char c) {
      builder.insert(0, c);
      builder.append(c);
    }

    public static void escapeDoubleQuotes(@NotNull StringBuilder builder) {
      escapeChar(builder, '\"');
    }

    public static void escapeChar(@NotNull StringBuilder builder, char c) {
      int offset = 0;
      while (true) {
        int index = indexOfCharFrom(builder, c, offset);
        if (index < 0) break;
        builder.insert(index, "\\");
        // Skip the inserted backslash and the quote itself so the same quote is not found again:
        // in a"b the quote is at 1, the text becomes a\"b, and the search resumes at 3.
        offset = index + 2;
      }
    }

    public static int indexOfChar(@NotNull CharSequence builder, char c) {
      return indexOfCharFrom(builder, c, 0);
    }

    public static int indexOfCharFrom(@NotNull CharSequence s, char c, int fromIndex) {
      return indexOfCharInRange(s, c, fromIndex, s.length());
    }

    public static int indexOfCharInRange(@NotNull CharSequence s, char c, int fromIndex, int toIndex) {
      // Bounds are clamped to the text, so out-of-range indexes give -1 rather than an exception.
      int len = Math.min(toIndex, s.length());
      for (int i = Math.max(fromIndex, 0); i < len; i++)
        if (s.charAt(i) == c) return i;
      return -1;
    }


    @NotNull
    public static <T> String joinIterable(@NotNull Iterable<? extends T> parts, @NotNull Function<? super T, ? extends CharSequence> mapper, @NotNull String delimiter) {
      StringBuilder sb = new StringBuilder();
      appendJoined(parts, mapper, delimiter, sb);
      return sb.toString();
    }

    public static <T> void appendJoined(@NotNull Iterable<? extends T> parts, @NotNull Function<? super T, ? extends CharSequence> mapper, @NotNull String delimiter, @NotNull StringBuilder sb) {
      boolean first = true;
      for (T part : parts) {
        CharSequence charSequence = mapper.apply(part);
        if (isNullOrEmpty(charSequence)) continue;
        // The delimiter goes only between kept parts, never before the first or for skipped ones.
        if (first)
          first = false;
        else
          sb.append(delimiter);
        sb.append(charSequence);
      }
    }

    public static boolean isNullOrEmpty(@Nullable CharSequence charSequence) {
      return charSequence == null || charSequence.length() == 0;
    }
  }
}

/*
 * Stores string properties in a line-based key=value text format. Keys must consist only of Java
 * identifier-part characters. In values, a backslash escapes a backslash or a newline. The parse
 * method reads text with a three-state machine and rejects duplicates, bad keys and unterminated
 * input with ParseException2. The serialize method writes sorted lines that parse reads back. The
 * typed getters turn missing or malformed values into ParseException2, apart from the number
 * format errors noted at getLong.
 */
package com.alvero.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// parses a simple key-value store
public final class PropertiesFile {
  private static final char NEWLINE = '\n';
  private static final char EQUALS = '=';
  private static final char BACKSLASH = '\\';

  /**
   * KEY collects key characters up to '='. VALUE collects characters up to a newline. VALUE_QUOTED
   * follows a backslash and accepts only a backslash or a newline.
   */
  private enum ParseState {
    KEY, VALUE, VALUE_QUOTED
  }

  /**
   * The parse method fills this map directly and does its own key checks instead of calling put.
   */
  final HashMap<String, String> properties = new HashMap<>();

  /**
   * Throws on an empty key, a non-identifier character or a duplicate key. For a duplicate, the
   * exception comes after the map already holds the new value.
   */
  public void put(@NotNull String key, @NotNull String value) {
    if (key.isEmpty()) {
      throw new IllegalArgumentException("key cannot be empty");
    }
    for (int i = 0; i < key.length(); i++) {
      if (!isKeyChar(key.charAt(i))) {
        throw new IllegalArgumentException("key contains an illegal character");
      }
    }
    if (properties.put(key, value) != null) {
      throw new IllegalArgumentException("key already used: " + key);
    }
  }

  public void putInt(@NotNull String key, int i) {
    put(key, Integer.toString(i));
  }

  /**
   * Matching keys are copied whole, prefix included, into a new map.
   */
  @NotNull
  public HashMap<String, String> getPropertiesWithPrefix(@NotNull String prefix) {
    HashMap<String, String> r = new HashMap<>();
    for (Map.Entry<String, String> e : properties.entrySet()) {
      String key = e.getKey();
      if (key.startsWith(prefix)) {
        r.put(key, e.getValue());
      }
    }
    return r;
  }

  @NotNull
  public String getNonEmpty(@NotNull String key) throws ParseException2 {
    String s = getRequiredString(key);
    if (s.isEmpty()) {
      throw new ParseException2("empty attribute " + key);
    }
    return s;
  }

  @NotNull
  public String getRequiredString(@NotNull String key) throws ParseException2 {
    String s = getStringOrNull(key);
    if (s == null) {
      throw new ParseException2("missing attribute " + key);
    }
    return s;
  }

  @Nullable
  public String getStringOrNull(@NotNull String key) {
    return properties.get(key);
  }

  /**
   * A missing or empty value throws ParseException2. A non-numeric value throws
   * NumberFormatException from Long.parseLong instead.
   */
  public long getLong(@NotNull String key) throws ParseException2 {
    String s = getNonEmpty(key);
    return Long.parseLong(s);
  }

  public int getRequiredInt(@NotNull String key) throws ParseException2 {
    Integer result = getIntOrNull(key);
    if (result == null) {
      throw new ParseException2("missing attribute " + key);
    }
    return result;
  }

  /**
   * A missing key gives null, while a present but non-integer value throws ParseException2.
   */
  @Nullable
  public Integer getIntOrNull(@NotNull String key) throws ParseException2 {
    String s = getStringOrNull(key);
    if (s == null) {
      return null;
    }

    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      throw new ParseException2("invalid int: attribute=" + key + " value=" + s);
    }
  }

  public static PropertiesFile parse(@NotNull String text) throws ParseException2 {
    PropertiesFile r = new PropertiesFile();
    StringBuilder key = new StringBuilder();
    StringBuilder value = new StringBuilder();
    ParseState state = ParseState.KEY;
    // Input must end right after a newline, with the parser in KEY state and both buffers empty.
    // Empty text gives an empty file, but "a=1" without a trailing newline throws.
    forLine: for (int pos = 0; ; pos++) {
      if (pos == text.length()) {
        if (state == ParseState.KEY && key.length() == 0 && value.length() == 0) {
          break forLine;
        }
        throw new ParseException2("Unexpected end of string: partially written?");
      }
      int c = text.charAt(pos);
      if (state == ParseState.KEY) {
        // For the characters k = a \ \ b newline, the key is "k" and the value is "a\b". The first
        // backslash switches to VALUE_QUOTED and the second is stored.
        if (isKeyChar(c)) {
          key.append((char) c);
        } else if(c == EQUALS) {
          if (key.length() == 0) {
            throw new ParseException2("Empty key");
          }
          state = ParseState.VALUE;
        } else if(c == NEWLINE) {
          throw new ParseException2("Unexpected new line");
        } else {
          throw new ParseException2("Key cannot contain '" + (char) c + '\'');
        }
      } else if (state == ParseState.VALUE) {
        if (c == NEWLINE) {
          String k = key.toString();
          String v = value.toString();
          // A second line with the same key is rejected rather than overwriting the first.
          if (r.properties.put(k, v) != null) {
            throw new ParseException2("Duplicate value for key " + k);
          }
          key.setLength(0);
          value.setLength(0);
          state = ParseState.KEY;
        } else if (c == BACKSLASH) {
          state = ParseState.VALUE_QUOTED;
        } else {
          value.append((char) c);
        }
      } else if (state == ParseState.VALUE_QUOTED) {
        if (c == BACKSLASH || c == NEWLINE) {
          value.append((char) c);
          state = ParseState.VALUE;
        } else {
          throw new ParseException2("Unexpected quoted character '" + (char) c + '\'');
        }
      } else {
        throw new ParseException2("Illegal state: " + state);
      }
    }
    return r;
  }

  private static boolean isKeyChar(int c) {
    return Character.isJavaIdentifierPart(c);
  }

  public String serialize() {
    StringBuilder r = new StringBuilder();
    List<String> keys = new ArrayList<>(properties.size());
    keys.addAll(properties.keySet());
    // Sorting makes the output order stable, regardless of the HashMap's iteration order.
    keys.sort(String.CASE_INSENSITIVE_ORDER);
    for (String key : keys) {
      r.append(key);
      r.append(EQUALS);
      r.append(escape(properties.get(key)));
      r.append(NEWLINE);
    }
    return r.toString();
  }

  @NotNull
  public static String escape(@NotNull String s) {
    // A builder is created only at the first character that needs escaping, and the untouched
    // prefix is copied into it. If no character needs escaping, s itself is returned. For example,
    // "a" newline "b" becomes "a" backslash newline "b".
    StringBuilder r = null;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '\n') {
        if (r == null) {
          r = new StringBuilder();
          r.append(s, 0, i);
        }
        r.append('\\');
      }
      if (r != null) {
        r.append(c);
      }
    }
    return r != null ? r.toString() : s;
  }

  public static final class ParseException2 extends Exception {
    public ParseException2(String s) {
      super(s);
    }
  }
}

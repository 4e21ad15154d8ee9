/*
 * Gives an identifier built from a table or chart name, usable as a file name or as a CSS id.
 * EMPTY, NONE and DEFAULT are one shared instance with an empty title.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;

public final class Palette {

  @NotNull
  public final String title;
  /**
   * Mutable and public. Because the three constants share one instance, setting it on one sets it
   * on all of them.
   */
  public boolean expandAll;

  @NotNull
  public static final Palette EMPTY = new Palette("");

  @NotNull
  public static final Palette NONE = EMPTY;

  @NotNull
  public static final Palette DEFAULT = EMPTY;

  public Palette(@NotNull String id) {
    this.title = id;
  }

  @NotNull
  public static Palette of(@NotNull String id) {
    return new Palette(id);
  }

  @NotNull
  public static Palette forTable(@NotNull String tableName) {
    // For example, "a.b" gives "Table--a--b".
    return new Palette("Table--" + Strings.replace(tableName, ".", "--"));
  }

  @NotNull
  public static Palette forChart(@NotNull String seriesName) {
    return new Palette("Chart--" + seriesName);
  }

  /**
   * The title as a file name: characters a file name may not hold become '_'.
   */
  @NotNull
  public String getFileName() {
    return FileUtils.makeSafeName(title);
  }

  /**
   * Every character that is not a letter or digit becomes '-', runs of '-' collapse, and leading
   * and trailing '-' are dropped. For example, "Chart--My Series!" gives "Chart-My-Series".
   */
  @NotNull
  public String toCssId() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0, n = title.length(); i < n; i++) {
      appendIdChar(sb, title.charAt(i));
    }
    for (int i = sb.length() - 1; i >= 0 && sb.charAt(i) == '-'; i--) {
      sb.deleteCharAt(i);
    }
    return sb.toString();
  }

  private static void appendIdChar(@NotNull StringBuilder sb, char c) {
    if (!Character.isLetterOrDigit(c)) {
      c = '-';
    }

    int size = sb.length();
    // Skips a '-' at the start, so the id never begins with one.
    if (size == 0 & c == '-') {
      return;
    }

    if (size > 0 && sb.charAt(size - 1) == '-' && c == '-') {
      return;
    }

    sb.append(c);
  }
}

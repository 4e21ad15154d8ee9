package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.TextTable;

/**
 * A {@link TextTable} under the name that the build detail views fill, with the names they call
 * its methods by.
 */
public final class ReportWriter extends TextTable {
  /**
   * addRow, addEntry and addText all add the same kind of key-value row.
   */
  public void addRow(@NotNull String key, @NotNull String value) { add(key, value); }
  public void addEntry(@NotNull String key, @NotNull String value) { add(key, value); }
  public void addText(@NotNull String key, @NotNull String value) { add(key, value); }
  public void addNumber(@NotNull String key, long value) { addLong(key, value); }
  public void addIntEntry(@NotNull String key, int value) { addInt(key, value); }
  public void addSeparator() { addBlankLine(); }

  /**
   * Formats the whole table again on each call.
   */
  public @NotNull String getText() {
    return format();
  }
}

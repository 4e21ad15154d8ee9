package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;

/**
 * Immutable lazy localized string. The string is received in the {@link #getText(int)} method.
 */
public final class LocalizedString {
  /**
   * Text to be used as a fallback if {@link #key} is missing for the {@link #source}.
   */
  @NotNull private final String defaultText;

  /**
   * Source to translate the string.
   */
  @NotNull private final Heap source;

  /**
   * Key of the string passed to {@link Heap#lookupString(int, long, int, boolean)}.
   */
  private final int key;

  /**
   * The key is stored unchecked and is used only by getText.
   */
  public LocalizedString(@NotNull String defaultText, @NotNull Heap source, int key) {
    if (defaultText == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (source == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.defaultText = defaultText;
    this.source = source;
    this.key = key;
  }

  @NotNull
  public String getDefaultText() {
    return defaultText;
  }

  /**
   * Fetches the string from the source and returns it, or the default text if it is missing.
   */
  @NotNull
  public String getText(int mode) {
    // The lookup is repeated on every call with nothing cached, so the result follows source and
    // mode. A null result falls back to defaultText.
    String text = source.lookupString(key, 0L, mode, true);
    if (text != null) {
      return text;
    }

    return defaultText;
  }
}

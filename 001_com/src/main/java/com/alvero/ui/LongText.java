package com.alvero.ui;

import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Text read from a snapshot on demand, with a fallback used when it cannot be read.
 */
public final class LongText {
  private final @NotNull String fallbackText;

  private final @NotNull HeapSnapshot source;

  private final int resourceId;

  public LongText(final @NotNull String fallbackText, final @NotNull HeapSnapshot source, final int resourceId) {
    if (fallbackText == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (source == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    this.fallbackText = fallbackText;
    this.source = source;
    this.resourceId = resourceId;
  }

  public @NotNull String getFallbackText() {
    final String result = this.fallbackText;
    assert result != null;
    return result;
  }

  /**
   * Reads from offset 0 up to maxLength. When the snapshot yields null, the fallback given at
   * construction is returned instead.
   */
  public @NotNull String resolve(final int maxLength) {
    final String text = source.readStringRange(resourceId, 0, maxLength, true);

    if (text == null) {
      if (fallbackText != null) {
        return fallbackText;
      }
    }
    else if (text != null) {
      return text;
    }

    throw new IllegalStateException("Method must not return null");
  }

  /** resolve under the name the exporters use: the text cut to maxLength characters. */
  public @NotNull String truncate(final int maxLength) {
    return resolve(maxLength);
  }
}

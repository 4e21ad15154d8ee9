package com.alvero.ui;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * The text of a string object of a heap, read when shown, with the given fallback.
 */
public final class StringView extends TextPart {
  public StringView(@NotNull String defaultText, @NotNull Heap source, int key) {
    // Passes everything to TextPart unchanged; this class adds no behaviour.
    super(defaultText, source, key);
  }
}

package com.alvero.ui;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * A text of a heap appended as one part of a StyledTextBuilder (ElementBuilder.addPart): it is
 * shown as the LocalizedString of the same default text, source and key.
 */
public class TextPart {
  @NotNull private final LocalizedString text;

  public TextPart(@NotNull String defaultText, @NotNull Heap source, int key) {
    // Built once here; getLocalizedString always returns this same object.
    text = new LocalizedString(defaultText, source, key);
  }

  @NotNull
  public final LocalizedString getLocalizedString() {
    return text;
  }
}

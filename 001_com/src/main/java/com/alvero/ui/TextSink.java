package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import javax.swing.Icon;

/**
 * TextOutput under the names that RichText and ElementBuilder use: isEmpty, addSpacer, addIcon and
 * addText. An implementor writes one set of names; the other set forwards to it.
 */
public interface TextSink extends TextOutput {
  boolean isEmpty();

  @NotNull TextSink addSpacer(@NotNull DpiScale spacer);

  @NotNull TextSink addIcon(@NotNull Icon icon, @Nullable2 TextStyle style);

  @Override
  @NotNull TextSink addText(@NotNull String text, @NotNull TextStyle format);

  /**
   * An empty sink counts as bordered. setBorder, setIcon and setText forward to the add names.
   */
  @Override
  default boolean isBordered() {
    return isEmpty();
  }

  @Override
  default @NotNull TextOutput setBorder(@NotNull DpiScale border) {
    return addSpacer(border);
  }

  @Override
  default @NotNull TextOutput setIcon(@NotNull Icon icon, @Nullable2 TextStyle style) {
    return addIcon(icon, style);
  }

  @Override
  default @NotNull TextOutput setText(@NotNull String text, @NotNull TextStyle style) {
    return addText(text, style);
  }

  /**
   * addGap and addSpacer are the same call.
   */
  default @NotNull TextSink addGap(@NotNull DpiScale gap) {
    return addSpacer(gap);
  }

  /**
   * Passes a null style on to the two-argument addIcon.
   */
  default @NotNull TextSink addIcon(@NotNull Icon icon) {
    return addIcon(icon, null);
  }

  /**
   * Without a style, the text is added with TextStyle.plainTab.
   */
  default @NotNull TextSink addText(@NotNull String text) {
    return addText(text, TextStyle.plainTab);
  }

  /** addText under the name the inspections' descriptions use (ElementBuilder writes its own). */
  default void addPlainText(@NotNull String text) {
    addText(text);
  }
}

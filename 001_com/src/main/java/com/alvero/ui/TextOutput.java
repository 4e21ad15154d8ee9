/*
 * Describes a fluent sink for text, icons and gaps built on four abstract operations: isBordered,
 * setBorder, a styled setIcon and a styled setText. Every default method forwards to one of these,
 * so an implementation needs to supply only the four. Plain text is written with
 * TextStyle.plainTab, names with TextStyle.activeTab and icons with a null style, while gaps given
 * as DpiScale or Dimens go through setBorder.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import javax.swing.Icon;

public interface TextOutput {
  boolean isBordered();

  @NotNull
  TextOutput setBorder(@NotNull DpiScale border);

  /**
   * An existing border is left in place; only an output without a border gets the given one.
   */
  default @NotNull TextOutput setBorderIfAbsent(@NotNull DpiScale border) {
    if (!isBordered()) {
      setBorder(border);
    }
    return this;
  }

  @NotNull
  TextOutput setIcon(@NotNull Icon icon, @Nullable2 TextStyle style);

  /**
   * Returns this rather than the result of the two-argument setIcon; withText does the same, while
   * the other defaults return the abstract call's result.
   */
  default @NotNull TextOutput setIcon(@NotNull Icon icon) {
    setIcon(icon, null);
    return this;
  }

  @NotNull
  TextOutput setText(@NotNull String text, @NotNull TextStyle style);

  default @NotNull TextOutput withText(@NotNull String text) {
    setText(text, TextStyle.plainTab);
    return this;
  }

  // The other names callers use for the appends above.

  default @NotNull TextOutput append(@NotNull String text) {
    return withText(text);
  }

  default @NotNull TextOutput appendText(@NotNull String text) {
    return withText(text);
  }

  default @NotNull TextOutput text(@NotNull String text) {
    return withText(text);
  }

  default @NotNull TextOutput appendPlain(@NotNull String text) {
    return withText(text);
  }

  default @NotNull TextOutput write(@NotNull String text) {
    return withText(text);
  }

  default @NotNull TextOutput append(@NotNull String text, @NotNull TextStyle style) {
    return setText(text, style);
  }

  default @NotNull TextOutput addText(@NotNull String text, @NotNull TextStyle style) {
    return setText(text, style);
  }

  default @NotNull TextOutput styled(@NotNull String text, @NotNull TextStyle style) {
    return setText(text, style);
  }

  default @NotNull TextOutput appendStyled(@NotNull String text, @NotNull TextStyle style) {
    return setText(text, style);
  }

  default @NotNull TextOutput write(@NotNull String text, @NotNull TextStyle style) {
    return setText(text, style);
  }

  default @NotNull TextOutput appendName(@NotNull String name) {
    // A name differs from plain text only in using the active-tab style.
    return setText(name, TextStyle.activeTab);
  }

  default @NotNull TextOutput appendScale(@NotNull DpiScale gap) {
    return setBorder(gap);
  }

  default @NotNull TextOutput writeSpacing(@NotNull DpiScale gap) {
    return setBorder(gap);
  }

  default @NotNull TextOutput appendGap(@NotNull DpiScale gap) {
    return setBorder(gap);
  }

  default @NotNull TextOutput addSpacing(@NotNull DpiScale gap) {
    return setBorder(gap);
  }

  default @NotNull TextOutput setStyled(@NotNull String text, @NotNull TextStyle style) {
    return setText(text, style);
  }

  default @NotNull TextOutput add(@NotNull Icon icon) {
    return setIcon(icon);
  }

  /** A gap of the given width, as setBorder. */
  default @NotNull TextOutput add(@NotNull DpiScale gap) {
    return setBorder(gap);
  }

  default @NotNull TextOutput add(@NotNull Dimens gap) {
    // A Dimens value is first converted to a DpiScale.
    return setBorder(DpiScale.fromDimens(gap));
  }

  default @NotNull TextOutput append(@NotNull Icon icon) {
    return setIcon(icon);
  }

  default @NotNull TextOutput append(@NotNull DpiScale gap) {
    return setBorder(gap);
  }

  default @NotNull TextOutput setText(@NotNull String text) {
    return withText(text);
  }
}

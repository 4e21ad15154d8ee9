/*
 * Declares a chained builder for a line made of icons, styled text and spacing. Implementations
 * supply withSpacing, withIcon and withText, and every other method is a default that forwards to
 * one of these three. The defaults return what the called method returns, except withIconOnly and
 * withDefaultText, which return this.
 */
package com.alvero.ui;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IconTarget {

  @NotNull IconTarget withSpacing(@NotNull Dimens spacing);

  @NotNull IconTarget withIcon(@NotNull Icon icon, @Nullable Style style);

  default @NotNull IconTarget withIconOnly(@NotNull Icon icon) {
    // Passes a null style and ignores withIcon's return value.
    withIcon(icon, null);
    return this;
  }

  @NotNull IconTarget withText(@NotNull String text, @NotNull Style style);

  default @NotNull IconTarget withDefaultText(@NotNull String text) {
    // Uses Style.PLAIN_TEXT; the one-argument appendText, appendPlain and addText all end here.
    withText(text, Style.PLAIN_TEXT);
    return this;
  }

  // The other names callers use for the three appends above.

  default @NotNull IconTarget appendText(@NotNull String text) {
    return withDefaultText(text);
  }

  default @NotNull IconTarget appendPlain(@NotNull String text) {
    return withDefaultText(text);
  }

  default @NotNull IconTarget addText(@NotNull String text) {
    return withDefaultText(text);
  }

  default @NotNull IconTarget append(@NotNull String text, @NotNull Style style) {
    return withText(text, style);
  }

  default @NotNull IconTarget appendText(@NotNull String text, @NotNull Style style) {
    return withText(text, style);
  }

  default @NotNull IconTarget appendStyled(@NotNull String text, @NotNull Style style) {
    return withText(text, style);
  }

  default @NotNull IconTarget appendLabel(@NotNull String text, @NotNull Style style) {
    return withText(text, style);
  }

  default @NotNull IconTarget appendIdentifier(@NotNull String name) {
    // Names are always shown in Style.BOLD_TEXT.
    return withText(name, Style.BOLD_TEXT);
  }

  default @NotNull IconTarget append(@NotNull Dimens spacing) {
    return withSpacing(spacing);
  }

  default @NotNull IconTarget appendGap(@NotNull Dimens spacing) {
    return withSpacing(spacing);
  }

  default @NotNull IconTarget setIcon(@NotNull Icon icon) {
    return withIconOnly(icon);
  }

  default @NotNull IconTarget append(@NotNull ColorSwatch swatch) {
    // A ColorSwatch is passed on as an Icon, with no style.
    return withIconOnly(swatch);
  }

  default @NotNull IconTarget add(@NotNull ColorSwatch swatch) {
    return withIconOnly(swatch);
  }

  default @NotNull IconTarget add(@NotNull Dimens spacing) {
    return withSpacing(spacing);
  }
}

package com.alvero.ui.theme.styles;

import com.alvero.annotations.NotNull;

import java.awt.Color;

import javax.swing.JComponent;

/** Paints a panel in a style colour, such as a severity's (toast.Severity.getStyle()). */
public final class StyleDecorator {
  @NotNull private final Color background;

  public StyleDecorator(@NotNull Color background) {
    this.background = background;
  }

  public void applyTo(@NotNull JComponent component) {
    // Opaque first: a non-opaque Swing component does not paint the background set next.
    component.setOpaque(true);
    component.setBackground(background);
  }
}

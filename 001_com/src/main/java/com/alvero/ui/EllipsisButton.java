/*
 * Non-focusable "..." button that stays square, sized from the reference component's preferred
 * height. Its font is derived from the look-and-feel button font and derived again on each
 * updateUI.
 */
package com.alvero.ui;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

final class EllipsisButton extends JButton {
  @NotNull
  private final JComponent referenceComponent;

  public EllipsisButton(@NotNull JComponent referenceComponent) {
    super("...");

    this.referenceComponent = referenceComponent;

    setFocusable(false);
  }

  @Override
  public void updateUI() {
    super.updateUI();

    setFont(FontDerivation.applyStyle(UIManager.getFont("Button.font"),
                                      new FontKeys().withFirstFalse().lowerLevel(1)));
  }

  @Override
  public Dimension getPreferredSize() {
    // Read on every call, so the square follows the reference component's current preferred
    // height; the minimum size returns the same square.
    int height2 = referenceComponent.getPreferredSize().height;
    return new Dimension(height2, height2);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}

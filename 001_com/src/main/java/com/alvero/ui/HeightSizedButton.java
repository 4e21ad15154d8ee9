/*
 * Focus-less "..." button that stays square at the preferred height of another component.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

final class HeightSizedButton extends JButton {

  @NotNull private final JComponent heightSource;

  public HeightSizedButton(@NotNull JComponent heightSource) {
    super("...");
    this.heightSource = heightSource;
    setFocusable(false);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    setFont(DefaultFonts.derive(UIManager.getFont("Button.font"),
      new FilterMode().withPositive().withSizeStep(1)
    ));
  }

  @Override
  public Dimension getPreferredSize() {
    // A source 24 pixels high gives a 24 by 24 button; the button's own font has no effect on its
    // size.
    var height = heightSource.getPreferredSize().height;
    return new Dimension(height, height);
  }

  @Override
  public Dimension getMinimumSize() {
    // The minimum equals the preferred size, so layouts cannot shrink the square.
    return getPreferredSize();
  }

}

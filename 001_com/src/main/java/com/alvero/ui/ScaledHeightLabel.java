/*
 * A label whose preferred and minimum height is its font height times a fixed factor, with a width
 * of 1.
 */
package com.alvero.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

public class ScaledHeightLabel extends JLabel {
  private final double heightFactor;
  private int preferredHeight;

  public ScaledHeightLabel(double heightFactor) {
    this.heightFactor = heightFactor;
    // JLabel's constructor calls updateUI before heightFactor is assigned, so the height is
    // computed again here.
    updatePreferredHeight();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    updatePreferredHeight();
  }

  private void updatePreferredHeight() {
    // For a font height of 16 and a factor of 1.5, the height is 24; fractions are cut off.
    preferredHeight = (int) (getFontMetrics(getFont()).getHeight() * heightFactor);
  }

  @Override
  public Dimension getPreferredSize() {
    // minimal width; only the height follows the font
    return new Dimension(1, preferredHeight);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}

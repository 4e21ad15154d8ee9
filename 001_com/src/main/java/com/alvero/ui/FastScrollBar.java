/*
 * Scroll bar with the fast wheel scrolling client property set.
 */
package com.alvero.ui;

import javax.swing.JScrollBar;

public class FastScrollBar extends JScrollBar {

  public FastScrollBar(int orientation) {
    super(orientation);
    putClientProperty("JScrollBar.fastWheelScrolling", true);
  }

  @Override public void updateUI() {
    super.updateUI();
    // The unit increment follows the default font size; updateUI runs during construction and
    // again on look-and-feel changes.
    setUnitIncrement(DefaultFonts.getDefaultFont().getSize());
  }

}

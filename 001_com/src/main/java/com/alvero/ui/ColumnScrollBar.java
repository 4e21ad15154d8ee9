package com.alvero.ui;

import javax.swing.JScrollBar;

/** A scroll bar which can be inserted into a scroll pane */
public class ColumnScrollBar extends JScrollBar {
  public ColumnScrollBar(int orientation) {
    super(orientation);
    putClientProperty("JScrollBar.fastWheelScrolling", Boolean.TRUE);
  }

  @Override
  public void updateUI() {
    super.updateUI();

    // The unit increment tracks the label font size and is recomputed after a look-and-feel
    // change.
    setUnitIncrement(FontDerivation.getLabelFont().getSize());
  }
}

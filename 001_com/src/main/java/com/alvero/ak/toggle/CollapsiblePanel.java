/*
 * Transparent GridBagLayout panel that collapses by hiding itself and expands by becoming visible
 * again.
 */
package com.alvero.ak.toggle;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class CollapsiblePanel extends JPanel implements Collapsible {
  public CollapsiblePanel() {
    super(new GridBagLayout());
    setOpaque(false);
  }

  @Override
  public void setCollapsed(boolean collapsed) {
    setVisible(!collapsed);
  }
}

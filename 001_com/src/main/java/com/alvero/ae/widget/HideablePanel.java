/*
 * Transparent GridBagLayout panel that hides itself while active and shows again when inactive.
 */
package com.alvero.ae.widget;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class HideablePanel extends JPanel implements Activatable {
  public HideablePanel() {
    super(new GridBagLayout());
    setOpaque(false);
  }

  @Override
  public void setActive(boolean active) {
    setVisible(!active);
  }
}

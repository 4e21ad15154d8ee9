/*
 * Content pane with two BorderLayout slots, center and south, each holding at most one component.
 * Each setter removes the component previously in its slot, stores and adds the new one, then
 * revalidates and repaints so the layout updates at once; passing null just empties the slot.
 */
package com.alvero.ui.frame;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public final class ContentPanel extends JPanel {
  private @Nullable JComponent centerComponent;
  private @Nullable JComponent southComponent;

  public ContentPanel() {
    super(new BorderLayout());
  }

  public final @Nullable JComponent getCenterComponent() {
    return this.centerComponent;
  }

  public void setCenterComponent(@Nullable JComponent value) {
    JComponent oldValue = this.centerComponent;
    if (oldValue != null) {
      remove(oldValue);
    }
    this.centerComponent = value;
    if (value != null) {
      add(value, BorderLayout.CENTER);
    }
    revalidate();
    repaint();
  }

  public final @Nullable JComponent getSouthComponent() {
    return this.southComponent;
  }

  public void setSouthComponent(@Nullable JComponent value) {
    JComponent oldValue = this.southComponent;
    if (oldValue != null) {
      remove(oldValue);
    }
    this.southComponent = value;
    if (value != null) {
      add(value, BorderLayout.SOUTH);
    }
    revalidate();
    repaint();
  }
}

/*
 * Toggles a full-size opaque panel over the window's content. The first trigger adds a panel
 * painted in the theme background to the overlay layer, and the next trigger removes it and
 * repaints.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.overlay.Layers;
import com.alvero.laf.metal.Theme;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScreenshotHelperAction extends MenuAction {
  /**
   * Holds the overlay currently shown, or null when none is shown; performAction uses this to
   * choose between adding and removing.
   */
  @Nullable
  private JComponent overlayPanel;

  public ScreenshotHelperAction() {
    setText("(Internal) Screenshot Helper");
    setAcceleratorText("control P");
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    JLayeredPane layers = context.get(PropertyKeys.FRAME).getLayeredPane();

    if (overlayPanel == null) {
      JPanel p = new JPanel();
      p.setBackground(Theme.BACKGROUND);
      layers.add(p, Layers.OVERLAY);
      p.setBounds(0, 0, layers.getWidth(), layers.getHeight());

      overlayPanel = p;
    } else {
      layers.remove(overlayPanel);
      // The repaint clears the area that the removed panel covered.
      layers.repaint();
      overlayPanel = null;
    }
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    setEnabled(context.has(PropertyKeys.FRAME));
  }
}

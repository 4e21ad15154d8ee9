/*
 * An internal toggle, bound to control P, that covers the frame's layered pane with a solid panel
 * in ThemeColors.whiteColor and removes it on the next invocation.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.popup.ContainerHost;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class ScreenshotHelper extends AppAction {

  /**
   * The only toggle state: null means no overlay is shown, so the next perform adds one.
   */
  @Nullable2
  private JComponent overlay;

  public ScreenshotHelper() {
    setName("(Internal) Screenshot Helper");
    setAcceleratorFromText("control P");
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    JLayeredPane pane = ctx.get(MenuKeys.FRAME).getLayeredPane();
    // toggles a plain overlay covering the whole window
    if (overlay == null) {
      JPanel stripe = new JPanel();
      stripe.setBackground(ThemeColors.whiteColor);

      pane.add(stripe, ContainerHost.OVERLAY_LAYER);

      // JLayeredPane has no layout manager by default, so explicit bounds are required. They are
      // set once, so the panel does not follow later window resizes.
      stripe.setBounds(0, 0, pane.getWidth(), pane.getHeight());
      overlay = stripe;
    } else {
      pane.remove(overlay);
      // Removing a child does not repaint the area it covered, so the pane is repainted
      // explicitly.
      pane.repaint();
      overlay = null;
    }
  }

  /**
   * perform reads FRAME from the context without a check, so the action is enabled only when the
   * context has one.
   */
  @Override
  public void prepare(@NotNull ActionContext ctx) {
    setEnabled(ctx.has(MenuKeys.FRAME));
  }
}

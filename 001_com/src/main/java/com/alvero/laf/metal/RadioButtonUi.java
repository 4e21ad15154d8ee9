/*
 * Draws radio buttons whose colors follow an animated hover state. Each button gets its own
 * instance from createUI. Its mouse listener drives hoverModel on enter and exit, and hoverModel
 * repaints the button on each state change. The three ColorBlend fields are built on hoverModel
 * from checkBox theme colors, and RadioIcon reads them through the getters while painting.
 * installUI adds the mouse listener and uninstallUI removes it, so the two calls must stay paired.
 */
package com.alvero.laf.metal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

import com.alvero.ui.Dimens;

import org.jetbrains.annotations.NotNull;

public class RadioButtonUi extends MetalRadioButtonUI {
  @NotNull
  private final AbstractButton button;
  @NotNull
  private final Animator hoverModel;
  @NotNull
  private final ColorBlend strokeColor;
  @NotNull
  private final ColorBlend fillColor;
  @NotNull
  private final ColorBlend dotColor;
  @NotNull
  private final MouseListener mouseListener;

  protected RadioButtonUi(@NotNull AbstractButton button) {
    this.button = button;
    // Each state change repaints the whole button, because the icon's colors come from this
    // animator.
    this.hoverModel = new Animator(button) {
      @Override
      public void onStateChanged() {
        RadioButtonUi.this.button.repaint();
      }
    };
    Theme.ColorScheme cs = Theme.checkBoxTheme;
    this.strokeColor = new ColorBlend(hoverModel, cs.checkedColor, cs.uncheckedColor);
    this.fillColor = new ColorBlend(hoverModel, cs.hoverBackground, cs.hoverForeground);
    this.dotColor = new ColorBlend(hoverModel, cs.focusPair, cs.textPair);
    this.mouseListener = new MouseAdapter() {
      @Override
      public void mouseEntered(@NotNull MouseEvent e) {
        // Hover only starts on an enabled button. Exit is not guarded, so a button disabled while
        // hovered still returns to the resting state.
        if (!RadioButtonUi.this.button.isEnabled())
          return;
        RadioButtonUi.this.hoverModel.transition(true);
      }

      @Override
      public void mouseExited(@NotNull MouseEvent e) {
        RadioButtonUi.this.hoverModel.transition(false);
      }
    };
  }

  @Override
  public void installUI(JComponent c) {
    super.installUI(c);
    button.addMouseListener(mouseListener);
  }

  @Override
  public void uninstallUI(JComponent c) {
    button.removeMouseListener(mouseListener);
    super.uninstallUI(c);
  }

  protected final Color getStrokeColor() {
    return strokeColor.getColor();
  }

  protected final Color getFillColor() {
    return fillColor.getColor();
  }

  protected final Color getBorderColor() { return getStrokeColor(); }

  protected final Color getCheckColor() { return getDotColor(); }

  protected final Color getDotColor() {
    return dotColor.getColor();
  }

  /**
   * A new instance is made per component, because the animator and listener are bound to that one
   * button.
   */
  public static ComponentUI createUI(@NotNull final JComponent b) {
    return new RadioButtonUi((AbstractButton) b);
  }

  @Override
  public void installDefaults(@NotNull final AbstractButton button) {
    super.installDefaults(button);
    button.setRolloverEnabled(true);
    // The gap is half the scaled base unit, using integer division: a base of 9 gives 4.
    button.setIconTextGap(Dimens.SCALED_BASE.value / 2);
  }

  @Override
  protected void uninstallDefaults(@NotNull final AbstractButton button) {
    button.setRolloverEnabled(false);
    super.uninstallDefaults(button);
  }

  /**
   * Left empty so that no focus rectangle is drawn around the text.
   */
  @Override
  protected final void paintFocus(final Graphics t,
                                  final Rectangle textRect,
                                  final Dimension size) {
    // nothing
  }
}

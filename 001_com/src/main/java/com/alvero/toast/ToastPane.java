/*
 * Stacks toasts from the pane's bottom upward and slides each one in from the right when it is
 * added. The pane's preferred size fits the stack exactly, and only points over a toast count as
 * inside it.
 */
package com.alvero.toast;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.ui.ComponentProperty;
import com.alvero.ui.DpiScale;
import com.alvero.ak.ag.animation.Animator;
import com.alvero.ak.ag.animation.Easings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

final class ToastPane extends JLayeredPane{
  // how far each toast has slid in from the right edge, 0 to 1
  private static final @NotNull ComponentProperty<Double> slideFactors = new ComponentProperty<Double>(() -> 0D);
  public static final int gap = DpiScale.scale(0.5);
  private final @NotNull ArrayList<JComponent> toasts = new ArrayList<JComponent>();
  private int count;

  @Override
  public boolean isValidateRoot() {
    return true;
  }

  public void addToast(final @NotNull JComponent comp) {
    // Keeps a component listed once, at the end, which is the top of the stack.
    toasts.remove(comp);
    toasts.add(comp);
    // Each added toast gets a higher layer than the last, so newer toasts paint above older ones.
    add(comp, Integer.valueOf(count++));

    Animator.create().addListener(factor -> {
      slideFactors.set(comp, factor);
      doLayout();
      // Paints the toast's strip at once, so every animation frame appears without waiting.
      paintImmediately(0, comp.getY(), getWidth(), comp.getHeight());
    }).setEasing(Easings.identity().easeOutCubic()).setDuration(500L).start();
  }

  public void removeToast(final @NotNull JComponent comp) {
    remove(comp);
    toasts.remove(comp);
  }

  @Override
  public boolean contains(int x, int y) {
    for (int i = toasts.size() - 1; i >= 0; i--) {
      Component toast = toasts.get(i);
      // Points outside every toast fall through to components beneath the pane.
      if (toast.getBounds().contains(x, y)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Dimension getPreferredSize() {
    final Dimension preferredSize = new Dimension();
    for (int i = 0, toastsSize = toasts.size(); i < toastsSize; i++) {
      Component toast = toasts.get(i);
      final Dimension p = toast.getPreferredSize();
      preferredSize.width = Math.max(preferredSize.width, p.width);
      preferredSize.height += p.height;
    }
    final int size = toasts.size();
    if (size > 0) {
      // Toasts 40 and 60 high with a gap of 6 give 106.
      preferredSize.height += gap * (size - 1);
    }
    final Insets insets = getInsets();
    preferredSize.width += insets.left + insets.right;
    preferredSize.height += insets.top + insets.bottom;
    return preferredSize;
  }

  @Override
  public void doLayout() {
    final Insets insets = getInsets();
    int y = getHeight() - insets.bottom;
    final int paneWidth = getWidth();
    for (int i = 0, toastsSize = toasts.size(); i < toastsSize; i++) {
      final JComponent comp = toasts.get(i);
      final Dimension prefSize = comp.getPreferredSize();
      final int compY = y - prefSize.height;
      // Factor 0 puts the toast just past the right edge; with pane width 300, toast width 200,
      // right inset 0 and factor 0.5, x is 300 − 100 = 200.
      comp.setBounds(paneWidth - Utils.roundToInt((prefSize.width + insets.right) * slideFactors.get(comp).doubleValue()), compY, prefSize.width, prefSize.height);
      y = compY - gap;
    }
  }
}

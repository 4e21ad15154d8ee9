/*
 * Draws a brief oval ripple over a ListPanel whenever its highlighted counter changes. installUI
 * subscribes to the panel's highlighted-node stream and uninstallUI disposes that subscription.
 * Each change stops any running ripple and starts a new RippleAnimation for the new node, or
 * clears it when nothing is highlighted. paint draws the layer content first and then the current
 * ripple, whose geometry and alpha are recomputed on every animator step.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.DpiScale;
import com.alvero.ae.chart.SampleView;
import com.alvero.ae.ai.button.Animator;
import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.button.IntTween;
import com.alvero.support.Utils;
import com.alvero.rx.ObservableUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

public class ChartLayerUI extends LayerUI<ListPanel> {

  public ChartLayerUI(@NotNull ListPanel chartPanel) {
    this.chartPanel = chartPanel;
  }

  @Override
  public void installUI(JComponent component) {
    subscription =
        chartPanel.getHighlightedNode().subscribe(selected -> onSelectionChanged(selected.orElse(null)));

    super.installUI(component);
  }

  @Override
  public void uninstallUI(JComponent component) {
    ObservableUtils.disposeQuietly(subscription);
    super.uninstallUI(component);
  }

  private void onSelectionChanged(@Nullable CounterNode actual) {
    // Stopping repaints the old oval's bounds, so the replaced ripple is cleared from the panel
    // instead of staying on screen.
    if (ripple != null) ripple.stop();

    if (actual != null) {
      ripple = new RippleAnimation(actual);
      ripple.start();
    } else {
      ripple = null;
    }
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    super.paint(g, c);
    if (ripple != null) ripple.paint(g);
  }

  private final class RippleAnimation {
    public RippleAnimation(@NotNull CounterNode selectedNode) {
      node = selectedNode;

      // Each animation step recomputes the oval and repaints its bounds.
      IntTween alpha = new IntTween(0, 100);
      animator =
          new Animator(chartPanel) {
            @Override
            public void requestRepaint() {
              updateOval(alpha.getValue() / 100d);
              repaintOval();
            }
          };
      // The tween is registered as a listener, so its value moves from 0 to 100 while the animator
      // runs; requestRepaint divides it by 100 to get progress in the range 0 to 1.
      animator.addListener(alpha);
      animator.setDuration(460);
    }

    private void repaintOval() {
      chartPanel.repaint(ovalX, ovalY, ovalWidth, ovalHeight);
    }

    public void start() {
      animator.setActive(true);
    }

    public void stop() {
      animator.stop();
      repaintOval();
    }

    public void paint(Graphics g) {
      try (RestoringGraphics2D saver = new RestoringGraphics2D(g)) {
        Color argb = ThemeColors.selectionGradient;
        g.setColor(new Color(argb.getRed(), argb.getGreen(), argb.getBlue(), alpha));
        saver.enableAntialiasing();
        saver.fillOval(ovalX, ovalY, ovalWidth, ovalHeight);
      }
    }

    /**
     * Works in chartPanel coordinates: nameY is the top of the counter header and chartY the
     * bottom row of its chart. With nameY 10 and chartY 50, targetY is 30; at progress 0.5 easing
     * is about 0.707, so oy is 14, the oval spans y 16 to 44, and alpha is 255.
     */
    private void updateOval(double progress) {
      int nameY = SwingUtilities.convertPoint(node.getCounter(), 0, 0, chartPanel).y;
      SampleView<?> records = node.getRecordSource();
      int end = records.getHeight() - 1;
      int chartY = SwingUtilities.convertPoint(records, 0, end, chartPanel).y;

      // Oval is centred midway between the top of the counter and the bottom of its chart.
      int targetY = (nameY + chartY) / 2;

      // Oval grows as the animation progresses.
      double easing = Math.sin(progress * Math.PI / 2);
      int oy = Utils.roundToInt((targetY - nameY) * easing);

      // Alpha rises and then falls back over the animation.
      int alpha = Utils.roundToInt(255 * Math.abs(Math.sin(progress * Math.PI)));

      ovalY = targetY - oy;
      ovalWidth = Utils.roundToInt(RIPPLE_RADIUS * easing);
      // A negative x centres the oval on the panel's left edge, so half of it lies outside the
      // panel.
      ovalX = -ovalWidth / 2;
      ovalHeight = oy * 2;
      this.alpha = alpha;
    }

    private final @NotNull CounterNode node;
    private final @NotNull Animator animator;
    private int ovalX, ovalY, ovalWidth, ovalHeight, alpha = 255;
  }

  private final @NotNull ListPanel chartPanel;
  private @Nullable Disposable subscription;
  private @Nullable RippleAnimation ripple;

  private static final int RIPPLE_RADIUS = DpiScale.scale(1.25);
}

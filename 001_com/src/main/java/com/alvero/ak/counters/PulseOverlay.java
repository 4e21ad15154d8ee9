/*
 * A JLayer UI over a LegendView that flashes a filled oval on the view's left edge beside the
 * selected counter track. installUI subscribes to the view's selection. Each emission stops any
 * running pulse, then starts a new one for the selected node, or clears it when the selection is
 * empty. A pulse runs an Animator for 460 ms. Every frame recomputes the oval's bounds and alpha
 * from the progress and repaints only that area, and paint draws the current oval on top of the
 * view.
 */
package com.alvero.ak.counters;

import com.alvero.chart.SampleTimelinePane;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Animator;
import com.alvero.laf.metal.IntBlend;
import com.alvero.laf.metal.Theme;
import com.alvero.rx.Disposables;
import com.alvero.ui.Dimens;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PulseOverlay extends LayerUI<LegendView> {
  /**
   * Used as the oval's width when the animation progress reaches 1. Its size follows the UI scale
   * through Dimens.scaled.
   */
  private static final int scaledRadius = Dimens.scaled(1.25);

  @NotNull
  private final LegendView view;
  @Nullable
  private Disposable subscription;
  @Nullable
  private Pulse pulse;

  public PulseOverlay(@NotNull final LegendView view) {
    super();
    if (view == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.view = view;
  }

  @Override
  public void installUI(final JComponent c) {
    this.subscription = this.view.getSelection().subscribe(r -> {
      showPulse(r.orElse(null));
    });
    super.installUI(c);
  }

  @Override
  public void uninstallUI(final JComponent c) {
    Disposables.disposeQuietly(this.subscription);
    super.uninstallUI(c);
  }

  /**
   * The old pulse's stop queues a repaint of its last bounds. By the time that repaint runs, the
   * field points to the new pulse or null, so the old oval is erased rather than drawn again.
   */
  private void showPulse(@Nullable final CounterLeafNode track) {
    if (this.pulse != null) {
      this.pulse.stop();
    }

    if (track != null) {
      this.pulse = new Pulse(track);
      this.pulse.start();
    }
    else {
      this.pulse = null;
    }
  }

  @Override
  public void paint(final Graphics g, final JComponent c) {
    super.paint(g, c);
    // Reads the field once, so the null check and the paint call use the same pulse.
    final Pulse pulse = this.pulse;
    if (pulse != null) {
      pulse.paint(g);
    }
  }

  private final class Pulse {
    @NotNull
    private final CounterLeafNode track;
    @NotNull
    private final Animator animator;

    private int ovalX;
    private int ovalY;
    private int ovalWidth;
    private int ovalHeight;
    /**
     * Stays opaque only until the first frame, which sets it from the progress.
     */
    private int alpha = 255;

    public Pulse(@NotNull final CounterLeafNode track) {
      if (track == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.track = track;

      // The blend is registered as a listener and runs from 0 to 100. onFrame divides by 100 to
      // get a progress p between 0 and 1.
      final IntBlend blend = new IntBlend(0, 100);
      this.animator = new Animator(PulseOverlay.this.view) {
        @Override
        public void onFrame() {
          updatePulse((blend.getValue() / 100.0));
          repaintOval();
        }
      };
      this.animator.addListener(blend);
      this.animator.setDuration(460);
    }

    private void repaintOval() {
      PulseOverlay.this.view.repaint(this.ovalX, this.ovalY, this.ovalWidth, this.ovalHeight);
    }

    public void start() {
      this.animator.transition(true);
    }

    public void stop() {
      this.animator.stop();
      repaintOval();
    }

    public void paint(final Graphics graphics) {
      try (GraphicsContext g = new GraphicsContext(graphics)) {
        final Color c = Theme.bluePair;
        graphics.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), this.alpha));
        g.enableAntialiasing();
        g.fillOval(this.ovalX, this.ovalY, this.ovalWidth, this.ovalHeight);
      }
    }

    /**
     * Example: top=100, bottom=140, so m=120. At p=0.5, kw≈0.707, h0=round(20*0.707)=14, so y=106
     * and height=28, and alpha=255. At p=1, the oval spans 100 to 140 with alpha 0.
     */
    private void updatePulse(final double p) {
      // The top comes from the track's category origin and the bottom from the last pixel row of
      // its records pane. Both are converted into view coordinates, so the oval covers the whole
      // track.
      final int top = SwingUtilities.convertPoint(this.track.getCategory(), 0, 0, PulseOverlay.this.view).y;
      final SampleTimelinePane records = this.track.getCounterRecords();
      final int bottom =
              SwingUtilities.convertPoint(records, 0, (records.getHeight() - 1), PulseOverlay.this.view).y;
      final int m = (top + bottom) / 2;
      // A quarter sine grows quickly and then slows, so the oval reaches full size at the end.
      final double kw = Math.sin(p * Math.PI / 2);

      // Alpha rises and falls back to zero over the animation
      final double alphaFactor = Math.abs(Math.sin(p * Math.PI));

      final int h0 = MathUtils.roundToInt((m - top) * kw);
      final int alph = MathUtils.roundToInt(255 * alphaFactor);

      this.ovalY = m - h0;
      this.ovalWidth = MathUtils.roundToInt(kw * scaledRadius);
      // A negative x centres the oval on the view's left edge, which leaves half of it clipped.
      this.ovalX = -this.ovalWidth / 2;
      this.ovalHeight = h0 * 2;
      this.alpha = alph;
    }
  }
}

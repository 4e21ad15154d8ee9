/*
 * Draws an indeterminate busy indicator: fourteen rounded bars arranged in a ring, repainted by a
 * Swing timer every 80 ms while spinning. createSegments builds the bars once in a 200-unit model
 * space, setBounds derives the transform that centres and scales that space into the component,
 * and updateUI computes the shade table. Each paint takes a phase from the system clock and
 * offsets into the doubled colour table, so the shading appears to rotate around the ring.
 * setSpinning starts or stops the timer and shows or hides the component together.
 */
package com.alvero.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;

/**
 * An indeterminate progress indicator: a ring of rounded segments shaded in a rotating gradient.
 */
public class Spinner extends JPanel {
  /**
   * Also the length of segments and half the length of colors; changing it changes THETA and the
   * number of shade steps.
   */
  private static final int SEGMENT_COUNT = 14;

  /**
   * Timer delay and animation step in milliseconds; the lesser value means greater speed.
   */
  private static final int FRAME_MILLIS = 80;
  /**
   * Fixed ring geometry in model units, built once and reused by every paint; entry i is rotated
   * by -i*THETA.
   */
  private final @NotNull Area[] segments;
  /**
   * Set by setBounds; maps the model origin to the component centre.
   */
  private AffineTransform transform = null;

  // Assigned in updateUI(), which already runs from the superclass constructor, so there is no initializer.
  private Color[] colors;

  /**
   * Calls tick on the event dispatch thread every FRAME_MILLIS while running.
   */
  private final Timer timer;

  public Dimension getPreferredSize() {
    // A square sized to the default font's line height, so the spinner matches a line of text.
    final int height = getFontMetrics(Fonts.getDefaultFont()).getHeight();
    return new Dimension(height, height);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public Spinner() {
    this.segments = createSegments();

    this.timer = new Timer(FRAME_MILLIS, new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        tick();
      }
    });

    Rectangle bounds = new Rectangle();

    for (int i = 0; i < SEGMENT_COUNT; i++) {
      bounds = bounds.union(segments[i].getBounds());
    }

    // Not opaque, so the parent shows through between the bars; hidden until setSpinning(true).
    setOpaque(false);
    setVisible(false);
  }

  public void removeNotify() {
    // Stops the timer when the component leaves its hierarchy, so it no longer schedules repaints.
    timer.stop();
    super.removeNotify();
  }

  protected void tick() {
    // Only repaints; which bar gets which shade is decided by the clock in paintComponent, not by
    // counting ticks.
    repaint();
  }

  /**
   * Creates the segments of the spinner by rotating a common segment shape around the center.
   */
  private static Area[] createSegments() {
    // When SEGMENT_COUNT segments are drawn and each rotation is the previous rotation + this value,
    // we end up with a complete circle.
    final double THETA = 2 * Math.PI / SEGMENT_COUNT;

    final Area[] segments = new Area[SEGMENT_COUNT];

    // All paths start from this shape.

    final Area segmentPrototype = createDotShape();

    for (int i = 0; i < segments.length; i++) {
      final Area segment = (Area) segmentPrototype.clone();

      // The translation applies first: the 42-by-12 bar moves to x 45..87, y -6..6, centred on the
      // x axis, then the rotation swings it about the origin so each bar points outward.
      final AffineTransform rotation = AffineTransform.getRotateInstance(-i * THETA);
      rotation.concatenate(AffineTransform.getTranslateInstance(45, -6));

      segment.transform(rotation);
      segments[i] = segment;
    }

    return segments;
  }

  /**
   * Creates a bar with rounded ends, 42 wide and 12 high.
   */
  private static Area createDotShape() {
    final Rectangle2D rect = new Rectangle2D.Double(6, 0, 30, 12);
    final Ellipse2D leftDot = new Ellipse2D.Double(0, 0, 12, 12);
    final Ellipse2D rightDot = new Ellipse2D.Double(30, 0, 12, 12);

    final Area segment = new Area(rect);
    segment.add(new Area(leftDot));
    segment.add(new Area(rightDot));

    return segment;
  }

  public void setSpinning(final boolean spinning) {
    // A call with the current state does nothing, avoiding a redundant layout pass.
    if (timer.isRunning() == spinning) return;

    // Start or stop the timer.

    if (spinning) {
      timer.start();
    }
    else {
      timer.stop();
    }

    setVisible(spinning);

    // Showing or hiding changes layout, so the parent is revalidated and repainted; this is
    // skipped while the component is off screen.
    if (isShowing()) {
      revalidate();

      final Container parent = getParent();
      parent.revalidate();
      parent.repaint();
    }
  }

  public void setAnimated(final boolean animated) {
    setSpinning(animated);
  }

  public void setBounds(final int x, final int y, final int width, final int height) {
    super.setBounds(x, y, width, height);
    // The outer bar tips reach radius 87, inside the 100 units that half of 200 gives; for a
    // 40-pixel square the scale is 0.2 and the bars end 17.4 px from the centre.
    final double scale = Math.min(width, height) / 200.0;

    this.transform = new AffineTransform();
    transform.translate(getWidth() / 2.0, getHeight() / 2.0);
    transform.scale(scale, scale);
  }

  public void updateUI() {
    super.updateUI();

    final Color color = new ThemeAwareColor(new Color(224, 224, 224), new Color(100, 100, 100));

    final int r = color.getRed();
    final int g = color.getGreen();
    final int b = color.getBlue();
    // The brightest channel picks the direction: light base colours are darkened and dark ones
    // lightened, so the bars contrast with the base.
    final int maxChannel = Math.max(Math.max(r, g), b);

    // Doubled so paintComponent can read colors[i + p] with i and p each up to 13 without
    // wrapping; both halves hold the same shades.
    colors = new Color[2 * SEGMENT_COUNT];

    if (maxChannel > 128) {
      // Shade p moves each channel by 128/(p+1): a channel of 224 gives 96, 160, 182 and so on up
      // to 215 at p = 13, clamped at 0.
      for (int p = 0, d = 1; p < SEGMENT_COUNT; p++, d++) {
        colors[1 * SEGMENT_COUNT + p] =
        colors[0 * SEGMENT_COUNT + p] =
            new Color(Math.max(0, r - 128 / d),
                      Math.max(0, g - 128 / d),
                      Math.max(0, b - 128 / d));
      }
    }
    else {
      // Same falloff added instead and clamped at 255: a channel of 100 gives 228, 164, 142 and so
      // on up to 109.
      for (int p = 0, d = 1; p < SEGMENT_COUNT; p++, d++) {
        colors[1 * SEGMENT_COUNT + p] = colors[0 * SEGMENT_COUNT + p] =
            new Color(Math.min(255, r + 128 / d),
                      Math.min(255, g + 128 / d),
                      Math.min(255, b + 128 / d));
      }
    }
  }

  protected void paintComponent(final Graphics graphics) {
    // Draws on a copy so the transform and hint do not carry over to other painting.
    final Graphics2D g2d = (Graphics2D) graphics.create();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.transform(transform);

    // The phase advances by one each 80 ms of wall time and wraps at 14; for example 1000 ms gives
    // 12 % 14 = 12.
    int p = (int) ((System.currentTimeMillis() / FRAME_MILLIS) % segments.length);

    for (int i = 0; i < segments.length; i++) {
      final Area segment = segments[i];
      // Shade 0 lands on bar (14 - p) mod 14, so the strongest shade steps one bar per frame.
      g2d.setColor(colors[i + p]);
      g2d.fill(segment);
    }
    g2d.dispose();
  }

  public static void main(final String[] args) {
    final JFrame frame = new JFrame();
    final Container contentPane = frame.getContentPane();
    final Spinner spinner = new Spinner();

    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    contentPane.setLayout(new BorderLayout());
    contentPane.add(spinner, BorderLayout.CENTER);
    frame.setBounds(100, 100, 400, 300);
    frame.setVisible(true);

    // setSpinning runs on the event dispatch thread, where the Swing timer and layout calls are
    // made.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        spinner.setSpinning(true);
      }
    });
  }
}

/*
 * Draws an animated ring of fourteen capsule-shaped segments as a busy indicator. The segment
 * shapes are built once around the origin; setBounds builds a transform that centres and scales
 * them to the component, updateUI derives a ramp of shades from a base colour, and paintComponent
 * picks each segment's shade from the wall clock. A Swing timer, whose listener is attached while
 * the component is displayable, only triggers repaints every 80 ms. setSpinning starts or stops
 * that timer and shows or hides the component to match.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * A spinning wheel, i.e. an indeterminate progress indicator.
 */
public final class Checkbox extends JPanel {
  /** Number of parts of which this spinner consists. */
  private static final int SEGMENT_COUNT = 14;

  /** Time between movements of segments, in millis. */
  private static final int FRAME_DELAY_MS = 80;

  /** Spinner segments. */
  @NotNull private final Area[] segments = createSegments();

  /** Scale transform to fit given bounds. */
  @Nullable private AffineTransform transform = null;

  /** Pre-computed colors for the segments. */
  @Nullable private Color[] colors;

  /** Controls the speed of the animation. */
  @NotNull private final Timer timer = new Timer(FRAME_DELAY_MS, null);


  @Override
  public Dimension getPreferredSize() {
    // The side of the square equals the line height of the label font, so the spinner lines up
    // with a row of text.
    int size = getFontMetrics(DefaultFonts.getLabelFont()).getHeight();
    return new Dimension(size, size);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public Checkbox() {
    Rectangle bounds = new Rectangle();
    for (int i = 0; i < SEGMENT_COUNT; ++i) {
      bounds = bounds.union(segments[i].getBounds());
    }
    // Not opaque, so the parent's background shows between the segments; the component starts
    // hidden until setSpinning(true).
    setOpaque(false);
    setVisible(false);
  }

  @Override public void addNotify() {
    super.addNotify();
    // Removing before adding keeps a single registration if addNotify runs again without
    // removeNotify, so ticks are never doubled.
    timer.removeActionListener(tickListener);
    timer.addActionListener(tickListener);
  }

  @Override public void removeNotify() {
    // After this, isSpinning reports false once the component leaves a displayable hierarchy, and
    // detaching the listener drops the timer's reference to this component.
    timer.stop();
    timer.removeActionListener(tickListener);
    super.removeNotify();
  }

  @NotNull private final ActionListener tickListener = e -> onTick();

  private void onTick() {
    // A tick carries no frame state because paintComponent derives the frame from the current
    // time, so a late or coalesced tick just skips ahead; sync flushes pending drawing so each
    // frame appears promptly.
    repaint();
    Toolkit.getDefaultToolkit().sync();
  }

  /**
   * Creates shape of spinner.
   */
  private static Area[] createSegments() {
    Area[] segments = new Area[SEGMENT_COUNT];
    // Angle between neighbouring segments: 2π/14, about 25.7 degrees.
    double rn = Math.PI * 2 / SEGMENT_COUNT;
    Area mainShape = createSegmentShape();
    for (int i = 0; i < SEGMENT_COUNT; ++i) {
      Area shape = (Area)mainShape.clone();
      AffineTransform transform = AffineTransform.getRotateInstance(-i * rn);
      // The rotation is concatenated with the translation, so each point is first moved 45 right
      // and 6 up and then rotated about the origin; the 42 by 12 capsule thus spans radius 45 to
      // 87, centred on its ray.
      transform.concatenate(AffineTransform.getTranslateInstance(45, -6));
      shape.transform(transform);
      segments[i] = shape;
    }
    return segments;
  }

  private static Area createSegmentShape() {
    // A 30 by 12 rectangle capped by two 12 by 12 circles gives a capsule 42 wide and 12 high with
    // rounded ends.
    Shape base = new Rectangle2D.Double(6, 0, 30, 12);
    Shape head = new Ellipse2D.Double(0, 0, 12, 12);
    Shape tail = new Ellipse2D.Double(30, 0, 12, 12);
    Area area = new Area(base);
    area.add(new Area(head));
    area.add(new Area(tail));
    return area;
  }

  public boolean isSpinning() {
    return timer.isRunning();
  }

  /** setSpinning under the name the info panels use: spinning while their mode is on. */
  public void setChecked(boolean status) {
    setSpinning(status);
  }

  public void setSpinning(boolean status) {
    // Repeated calls with the current state return here without touching visibility or layout.
    if (isSpinning() == status) {
      return;
    }
    if (status) {
      timer.start();
    } else {
      timer.stop();
    }
    setVisible(status);
    // Layout is refreshed only while on screen, where getParent is non-null; the parent is
    // revalidated and repainted because showing or hiding this child changes its layout.
    if (isShowing()) {
      revalidate();
      getParent().revalidate();
      getParent().repaint();
    }
  }

  /**
   * Set spinner bounds.
   *
   */
  @Override
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // The outer segment radius is 87 model units, so the ring is about 174 across; mapping 200
    // units onto the shorter side leaves a margin. For 400 by 300, sx is 1.5 and the origin moves
    // to (200, 150).
    double sx = Math.min(w, h) / 200.;
    transform = new AffineTransform();
    transform.translate(getWidth() / 2., getHeight() / 2.);
    transform.scale(sx, sx);
  }

  /**
   * Update spinner colors when look&feel switches.
   *
   */
  @Override
  public void updateUI() {
    // The JPanel constructor calls this method, and colors has no initializer, so the array built
    // here during construction is kept.
    super.updateUI();
    Color c = new DualColor(new Color(224, 224, 224), new Color(100, 100, 100));
    int red = c.getRed();
    int green = c.getGreen();
    int blue = c.getBlue();
    // The largest channel decides light or dark; for a gray of 224 it is 224, above 128, so the
    // segments are darkened.
    int mean = Math.max(Math.max(red, green), blue);
    colors = new Color[2 * SEGMENT_COUNT];
    if (mean > 128) {
      // light background
      for (int i = 0, k = 1; i < SEGMENT_COUNT; ++i, ++k) {
        // Segment i is darkened by 128/(i+1): with base 224, colors[0] is 96, colors[1] is 160 and
        // colors[13] is 215. Each shade is stored twice so paintComponent can index i +
        // frozenIndex up to 26 without wrapping.
        colors[i] = colors[SEGMENT_COUNT + i] = new Color(Math.max(0, red - 128 / k),
                                                          Math.max(0, green - 128 / k),
                                                          Math.max(0, blue - 128 / k));
      }
    } else {
      // dark background
      for (int i = 0, k = 1; i < SEGMENT_COUNT; ++i, ++k) {
        // The same ramp, lightening instead and clamped at 255.
        colors[i] = colors[SEGMENT_COUNT + i] = new Color(Math.min(255, red + 128 / k),
                                                          Math.min(255, green + 128 / k),
                                                          Math.min(255, blue + 128 / k));
      }
    }
  }

  /**
   * Paint the spinner.
   *
   */
  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D)g.create();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.transform(transform);

    long time = System.currentTimeMillis();
    // At 1000 ms, 1000/80 is 12 and 12 % 14 is 12, so segment 0 takes colors[12] and segment 1
    // colors[13]; every 80 ms the index grows by one and the pattern shifts by one segment.
    int frozenIndex = (int)((time / FRAME_DELAY_MS) % segments.length);
    for (int i = 0; i < segments.length; ++i) {
      g2d.setColor(colors[i + frozenIndex]);
      g2d.fill(segments[i]);
    }
    // Disposes the copy made by create, leaving the caller's Graphics unchanged.
    g2d.dispose();
  }

  /**
   * Test harness.
   *
   * @param args not used
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame();
    Container contentPane = frame.getContentPane();
    Checkbox checkbox = new Checkbox();
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    contentPane.setLayout(new BorderLayout());
    contentPane.add(checkbox, BorderLayout.CENTER);
    JButton button = new JButton("Toggle");
    button.addActionListener(e -> checkbox.setSpinning(!checkbox.isSpinning()));
    contentPane.add(button, BorderLayout.SOUTH);
    frame.setBounds(100, 100, 400, 300);
    frame.setVisible(true);
    // Queued after the frame is shown, so setSpinning finds a showing component and revalidates
    // its parent.
    EventQueue.invokeLater(() -> checkbox.setSpinning(true));
  }
}

/*
 * Draws a 14-segment rotating spinner on a transparent panel that stays hidden until
 * setSpinning(true) starts a Swing Timer. Each 80 ms tick calls onTick, which repaints;
 * paintComponent derives a color rotation from the wall clock, so the shading advances one segment
 * per interval. Segments are built once in model coordinates and fitted to the panel by a
 * transform rebuilt in setBounds, while updateUI rebuilds the colors as shades stepping away from
 * a base color.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * @noinspection ForLoopReplaceableByForEach, WeakerAccess, UnnecessaryLocalVariable
 * @noinspection CanBeFinal, FieldCanBeLocal
 */
public class SpinnerPanel extends JPanel {
    /**
     * SEGMENT_COUNT sizes the segment array and half the color table; FRAME_DELAY_MS serves as the
     * timer period and as the clock step in paintComponent.
     */
    private static final int SEGMENT_COUNT = 14;
    private static final int FRAME_DELAY_MS = 80;

    @NotNull private final Area[] segments = createSegments();
    private AffineTransform segmentTransform = null;
    /**
     * Filled by updateUI, which the JPanel constructor already calls; an initializer here would
     * run afterwards and overwrite the table.
     */
    private Color[] segmentColors;
    private final Timer timer = new Timer(FRAME_DELAY_MS, event -> onTick());

    @Override
    public Dimension getPreferredSize() {
        // A square whose side is the default font's line height.
        int size = getFontMetrics(DefaultFonts.getDefault()).getHeight();
        return new Dimension(size, size);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public SpinnerPanel() {
        Rectangle mask = new Rectangle();
        for (int i = 0; i < SEGMENT_COUNT; i++)
            mask = mask.union(segments[i].getBounds());

        setOpaque(false);
        // Hidden until setSpinning(true).
        setVisible(false);
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    protected void onTick() {
        repaint();
        Toolkit.getDefaultToolkit().sync();
    }

    private static Area[] createSegments() {
        final Area[] segments = new Area[SEGMENT_COUNT];
        final double delta = Math.PI * 2 / segments.length;

        // Create the spinner segment first
        final Area sourceShape = createSpinnerShape();

        // Create all segments by cloning and rotating the source segment repeatedly
        for (int i = 0; i < segments.length; i++) {
            Area segment = (Area) sourceShape.clone();

            // Position segment correctly within a circle
            AffineTransform transform = AffineTransform.getRotateInstance(-i * delta);
            // concatenate makes the translation apply first: the shape moves 45 units out along x
            // and is centred on the axis by -6, then rotates about the origin by i steps of 2π/14,
            // so segments reach at most 87 units from the centre.
            transform.concatenate(AffineTransform.getTranslateInstance(45, -6));
            segment.transform(transform);

            segments[i] = segment;
        }

        return segments;
    }

    private static Area createSpinnerShape() {
        // A bar with rounded ends
        final Rectangle2D.Double bar = new Rectangle2D.Double(6, 0, 30, 12);
        final Ellipse2D.Double lead  = new Ellipse2D.Double(0, 0, 12, 12);
        final Ellipse2D.Double trail = new Ellipse2D.Double(30, 0, 12, 12);

        Area shape = new Area(bar);
        shape.add(new Area(lead));
        shape.add(new Area(trail));
        return shape;
    }

    public void setSpinning(boolean spinning) {
        // Nothing happens when the timer already matches; visibility follows spinning, and when
        // showing, the parent is re-laid out and repainted since showing or hiding a child changes
        // its layout.
        if (timer.isRunning() == spinning) return;
        if (spinning)
            timer.start();
        else timer.stop();
        setVisible(spinning);

        if (isShowing()) {
            revalidate();
            getParent().revalidate();
            getParent().repaint();
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // 200 model units span the shorter side with the origin at the centre; a 40x30 panel gives
        // scale 0.15, so the 87-unit outer radius becomes about 13 pixels.
        double scale = Math.min(width, height) / 200.0;
        segmentTransform = new AffineTransform();
        segmentTransform.translate(getWidth() / 2.0, getHeight() / 2.0);
        segmentTransform.scale(scale, scale);
    }

    @Override
    public void updateUI() {
        super.updateUI();

        Color middleColor = new ColorBlend(new Color(224, 224, 224), new Color(100, 100, 100));
        int r0 = middleColor.getRed();
        int g0 = middleColor.getGreen();
        int b0 = middleColor.getBlue();
        int maxColor = Math.max(Math.max(r0, g0), b0);
        segmentColors = new Color[2 * SEGMENT_COUNT];

        // The step is 128/(i+1) with integer division, i.e. 128, 64, 42 down to 9, darkening a
        // light base and lightening a dark one, clamped to 0..255.
        if (maxColor > 128) {
            for (int i = 0, delta = 1; i < SEGMENT_COUNT; i++, delta++) {
                Color color = new Color(
                        Math.max(0, r0 - 128/delta),
                        Math.max(0, g0 - 128/delta),
                        Math.max(0, b0 - 128/delta));
                // Each shade is stored at i and i+14, so paintComponent can index i + offset up to
                // 26 without wrapping.
                segmentColors[SEGMENT_COUNT + i] =
                segmentColors[i] = color;
            }
        }
        else {
            for (int i = 0, delta = 1; i < SEGMENT_COUNT; i++, delta++) {
                Color color = new Color(
                        Math.min(255, r0 + 128/delta),
                        Math.min(255, g0 + 128/delta),
                        Math.min(255, b0 + 128/delta));
                segmentColors[SEGMENT_COUNT + i] =
                segmentColors[i] = color;
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Center the spinner and scale it to the smaller
        // of width and height
        g2d.transform(segmentTransform);

        // offset rises by one every 80 ms of wall-clock time and cycles through 0..13, shifting
        // which segment gets which shade.
        int offset = (int) (System.currentTimeMillis() / FRAME_DELAY_MS % segments.length);
        for (int i = 0; i < segments.length; i++) {
            g2d.setColor(segmentColors[i + offset]);
            g2d.fill(segments[i]);
        }
        g2d.dispose();
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        Container contentPane = frame.getContentPane();
        SpinnerPanel spinner = new SpinnerPanel();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        contentPane.setLayout(new BorderLayout());
        contentPane.add(spinner, BorderLayout.CENTER);

        frame.setBounds(100, 100, 400, 300);
        frame.setVisible(true);

        // Small demo filling a 400x300 frame; spinning starts on the event dispatch thread after
        // the frame is shown.
        EventQueue.invokeLater(() -> spinner.setSpinning(true));
    }
}

/*
 * Draws a pie of fractional slices starting at twelve o'clock and running clockwise, each slice
 * with a leader line to a child JLabel. Every change to slices, font or radius calls relayout,
 * which places labels around the ring in y-up coordinates centred at the origin, pushes labels on
 * each side apart vertically, then shifts everything into component coordinates and fixes the
 * preferred size. paintComponent draws the outline, the arcs and the leader lines from the stored
 * layouts, while Swing paints the labels as children at the bounds relayout gave them. Slice
 * fractions may add up to at most 1.01.
 */
package com.alvero.youmonitor.build;

import com.alvero.ui.FontDerivation;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PieChart extends JComponent {
    /**
     * RING_PADDING is the gap between the circle and the start of a leader line, LABEL_LENGTH the
     * leader's radial length, LABEL_GAP the least vertical space between labels on one side, and
     * LABEL_OFFSET the horizontal distance from the leader's end to its label, all in pixels.
     */
    private static final int RING_PADDING = 3;
    private static final int LABEL_LENGTH = 25;
    private static final int LABEL_GAP = 3;
    private static final int LABEL_OFFSET = 10;

    /**
     * Radius in pixels, 50 by default; setRadius rejects values of zero or less.
     */
    private int radius = 50;
    private final @NotNull ArrayList<Slice> slices = new ArrayList<>();
    private final @NotNull ArrayList<JLabel> labels = new ArrayList<>();
    /**
     * Null only while relayout is running; getPreferredSize requires it to be set.
     */
    private @Nullable Dimension preferredSize;
    /**
     * Pie centre in component coordinates, set by normalizeCoordinates and used by painting.
     */
    private int centerX;
    private int centerY;
    private final @NotNull ArrayList<LabelLayout> layouts = new ArrayList<>();

    public PieChart() {
        // Passing null selects the label font and runs the first relayout, so a preferred size
        // exists before any slice is added; with no slices it is (2 * radius + 1) pixels square.
        setFont(null);
    }

    /**
     * The running total is checked after the slice is stored, with 0.01 slack for rounding: slices
     * of 0.5 and 0.5 pass, while three of 0.34 reach 1.02 and call Checks.fail.
     */
    public final void addSlice(@NotNull Slice slice) {
        slices.add(slice);
        final JLabel label = new JLabel(slice.label);
        label.setFont(getFont());
        labels.add(label);
        add(label);
        double total = 0;
        for (final Slice s : slices) {
            total += s.fraction;
            if (!(total <= 1.01)) {
                Checks.fail();
            }
        }
        relayout();
    }

    @Override
    public final void setFont(final @Nullable Font font) {
        super.setFont(font != null ? font : FontDerivation.getLabelFont());
        updateLabelFonts();
        relayout();
    }

    private void updateLabelFonts() {
        final Font font = getFont();
        for (final JLabel label : labels) {
            label.setFont(font);
        }
    }

    public final void setRadius(final int radius) {
        if (radius <= 0) {
            Checks.fail();
        }
        this.radius = radius;
        relayout();
    }

    /**
     * Step order matters: overlap spreading and the bounding box both work in centred y-up
     * coordinates, and only the last step converts to component coordinates before the labels get
     * their bounds.
     */
    private void relayout() {
        layouts.clear();
        preferredSize = null;
        placeLabels();
        resolveOverlaps();
        normalizeCoordinates();
        for (final LabelLayout layout : layouts) {
            labels.get(layout.sliceIndex).setBounds(layout.labelBounds);
        }
    }

    /**
     * Walks the slices clockwise from the top angle pi / 2, putting each leader on its slice's
     * scaled mid-angle. For radius 50 and a first slice of 0.25, the mid-angle is about 0.78 rad,
     * so the ring point is (38, 37), the outer point (56, 55), and the label starts at x = 66;
     * labels with ringX below zero go left of the outer point instead. Label y is set by
     * spreadLabels.
     */
    private void placeLabels() {
        if (layouts.size() != 0) {
            Checks.fail();
        }
        if (preferredSize != null) {
            Checks.fail();
        }
        double angle = Math.PI / 2;
        final int size = slices.size();
        for (int i = 0; i < size; i++) {
            final double sweep = slices.get(i).fraction * 2 * Math.PI;
            final double midAngle = (angle - sweep / 2) * 0.99;
            final LabelLayout layout = new LabelLayout(i);
            layouts.add(layout);
            layout.ringX = MathUtils.round((radius + RING_PADDING) * Math.cos(midAngle));
            layout.ringY = MathUtils.round((radius + RING_PADDING) * Math.sin(midAngle));
            layout.outerX = MathUtils.round((radius + RING_PADDING + LABEL_LENGTH) * Math.cos(midAngle));
            layout.outerY = MathUtils.round((radius + RING_PADDING + LABEL_LENGTH) * Math.sin(midAngle));
            final Dimension labelSize = labels.get(i).getPreferredSize();
            if (layout.ringX >= 0) {
                layout.labelBounds.setBounds(layout.outerX + LABEL_OFFSET, 0, labelSize.width, labelSize.height);
            } else {
                layout.labelBounds.setBounds(layout.outerX - LABEL_OFFSET - labelSize.width, 0, labelSize.width, labelSize.height);
            }
            angle -= sweep;
        }
    }

    /**
     * Handles one side at a time, bottom to top in y-up coordinates. The variable bottom holds the
     * label's upper edge, outerY plus half its height, and top the upper edge of the previous
     * label plus LABEL_GAP. If a label's lower edge falls below top, it and its leader end move up
     * by the difference: with height 16, labels at outerY 10 and 20 give the first an upper edge
     * of 18, and the second, whose lower edge 12 is below 21, moves up 9 to outerY 29.
     */
    private void spreadLabels(final boolean leftSide) {
        final ArrayList<LabelLayout> filtered = new ArrayList<>(layouts.size());
        for (final LabelLayout layout : layouts) {
            if (leftSide == (layout.ringX < 0)) {
                filtered.add(layout);
            }
        }
        filtered.sort(Comparator.comparingInt(candidate -> candidate.outerY));
        int top = Integer.MIN_VALUE;
        for (final LabelLayout layout : filtered) {
            final int labelHeight = layout.labelBounds.height;
            final int bottom = layout.outerY + MathUtils.round(labelHeight / 2.0);
            if (bottom - labelHeight < top) {
                final int delta = top - (bottom - labelHeight);
                layout.outerY += delta;
                top = bottom + delta;
            } else {
                top = bottom;
            }
            layout.labelBounds.y = top;
            top += LABEL_GAP;
        }
    }

    private void resolveOverlaps() {
        spreadLabels(true);
        spreadLabels(false);
    }

    /**
     * Takes the bounding box of the circle and all labels, where a label spans from y - height up
     * to y, and adds one pixel each way for the preferred size. minX is at most -radius, so
     * centerX is positive; y is then flipped, so label y becomes its top edge in screen
     * coordinates.
     */
    private void normalizeCoordinates() {
        int minX = -radius;
        int minY = -radius;
        int maxX = radius;
        int maxY = radius;
        for (final LabelLayout layout : layouts) {
            final Rectangle bounds = layout.labelBounds;
            minX = Math.min(bounds.x, minX);
            maxX = Math.max(bounds.x + bounds.width, maxX);
            minY = Math.min(bounds.y - bounds.height, minY);
            maxY = Math.max(bounds.y, maxY);
        }
        preferredSize = new Dimension(maxX - minX + 1, maxY - minY + 1);
        if (minX >= 0) {
            Checks.fail();
        }
        centerX = -minX;
        if (maxY <= 0) {
            Checks.fail();
        }
        centerY = maxY;
        for (final LabelLayout layout : layouts) {
            layout.ringX += centerX;
            layout.ringY = centerY - layout.ringY;
            layout.outerX += centerX;
            layout.outerY = centerY - layout.outerY;
            final Rectangle bounds = layout.labelBounds;
            bounds.x += centerX;
            bounds.y = centerY - bounds.y;
        }
    }

    @Override
    public Dimension getMinimumSize() {
        // The chart reports its preferred size as its minimum, so layouts are not asked to shrink
        // it below what fits the labels.
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        if (preferredSize == null) {
            Checks.fail();
        }
        // A copy is returned so callers cannot change the stored size.
        return new Dimension(preferredSize);
    }

    /**
     * Rounds to whole degrees, e.g. pi / 2 becomes 90.
     */
    private static int toDegrees(final double radians) {
        return MathUtils.round(360 * radians / (2 * Math.PI));
    }

    @Override
    protected void paintComponent(final @NotNull Graphics graphics) {
        final GraphicsContext context = new GraphicsContext(graphics);
        try {
            context.enableAntialiasing();
            final int x = centerX - radius;
            final int y = centerY - radius;
            final int diameter = 2 * radius;
            context.setColor(Theme.borderPair);
            context.drawOval(x, y, diameter, diameter);
            double angle = Math.PI / 2;
            for (final Slice slice : slices) {
                context.setColor(slice.color);
                final double sweep = slice.fraction * 2 * Math.PI;
                final int startDegrees = toDegrees(angle);
                // The sweep is negative so arcs run clockwise in Java2D, and one degree wider than
                // the rounded sweep, so each arc overlaps the next slice's start; a fraction of
                // 0.25 draws -91 degrees.
                final int sweepDegrees = -(toDegrees(sweep) + 1);
                context.fillArc(x, y, diameter, diameter, startDegrees, sweepDegrees);
                angle -= sweep;
            }
            context.setColor(Theme.borderPair);
            for (final LabelLayout layout : layouts) {
                context.drawLine(layout.ringX, layout.ringY, layout.outerX, layout.outerY);
                final int tick = MathUtils.round(7.0);
                // After the shift, centerX separates the sides, so the 7-pixel tick points left on
                // the left side and right on the right side, toward its label.
                final int dir = layout.ringX < centerX ? -1 : 1;
                context.drawLine(layout.outerX, layout.outerY,
                        layout.outerX + tick * dir, layout.outerY);
            }
        } finally {
            // Runs even if drawing throws, returning the graphics to its earlier state.
            context.restore();
        }
    }

    /**
     * Immutable slice; the label text becomes one child JLabel and the fraction sets both its arc
     * and its leader's angle.
     */
    public static final class Slice {
        public final @NotNull Color color;
        public final @NotNull String label;
        public final double fraction;

        public Slice(final @NotNull Color color, final @NotNull String label, final double fraction) {
            // Written as negated comparisons so NaN fails as well as values outside 0 to 1.
            if (!(fraction >= 0.0)) {
                Checks.fail();
            }
            if (!(fraction <= 1.0)) {
                Checks.fail();
            }
            this.color = color;
            this.label = label;
            this.fraction = fraction;
        }
    }

    /**
     * Per-slice layout scratch, rebuilt on each relayout; sliceIndex selects the matching label,
     * and the ring and outer points are the leader's two ends, in centred y-up coordinates until
     * normalizeCoordinates converts them.
     */
    private static class LabelLayout {
        public final int sliceIndex;
        public int ringX;
        public int ringY;
        public int outerX;
        public int outerY;
        public final @NotNull Rectangle labelBounds = new Rectangle();

        private LabelLayout(final int sliceIndex) {
            this.sliceIndex = sliceIndex;
        }
    }
}

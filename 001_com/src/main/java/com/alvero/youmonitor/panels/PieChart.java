/*
 * Draws a pie chart whose slices start at 12 o'clock and run clockwise, each with a JLabel outside
 * the ring at the end of a bent leader line. Every change of slices, font or radius reruns
 * relayout. It places labels in centre-relative coordinates with y pointing up, pushes overlapping
 * labels on each side apart, then flips everything into component coordinates and sizes the
 * component to fit. paintComponent reuses the layouts and centre computed there.
 */
package com.alvero.youmonitor.panels;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ui.DefaultFonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class PieChart extends JComponent {
    /**
     * Gap between the circle and the start of each leader line.
     */
    private static final int RING_MARGIN = 3;
    
    /**
     * Length of the slanted leader segment, from its start to the elbow.
     */
    private static final int LEADER_LENGTH = 25;
    
    /**
     * Horizontal gap between the elbow and the near edge of its label.
     */
    private static final int LABEL_PADDING = 10;
    
    
    /**
     * Minimum vertical gap between stacked labels on one side.
     */
    private static final int LABEL_SPACING = 3;
    
    
    private int radius = 50;
    
    
    @NotNull
    private final ArrayList<Slice> slices = new ArrayList<>();
    
    
    @NotNull
    private final ArrayList<JLabel> labels = new ArrayList<>();
    
    
    @Nullable2
    private Dimension contentSize;
    
    
    private int centerX;
    
    private int centerY;
    
    
    /**
     * One entry per slice, in slice order; index links each entry back to its label.
     */
    @NotNull
    private final ArrayList<LabelLayout> layouts = new ArrayList<>();
    
    
    public PieChart() {
        // A null font falls back to the default label font, and calling setFont here also runs the
        // first layout, so contentSize is set before any size query.
        setFont(null);
    }
    
    
    public final void addSlice(@NotNull Slice slice) {
        slices.add(slice);
        JLabel label = new JLabel(slice.label);
        label.setFont(getFont());
        labels.add(label);
        add(label);
        {
            // Checks the running total after each slice, allowing up to 1.01 so fractions that are
            // rounded and sum just over one still pass.
            double total = 0;
            for (Slice s : slices) {
                total += s.fraction;
                Preconditions2.requireTrue(total <= 1.01);
            }
        }
        relayout();
    }
    
    
    @Override
    public final void setFont(@Nullable2 Font font) {
        super.setFont(font != null ? font : DefaultFonts.getLabelFont());
        refreshLabelFonts();
        relayout();
    }
    
    
    private void refreshLabelFonts() {
        Font font = getFont();
        for (JLabel label : labels) {
            label.setFont(font);
        }
    }
    
    
    public final void setRadius(int radius) {
        this.radius = Preconditions2.requirePositive(radius);
        relayout();
    }
    
    
    private void relayout() {
        // Both resets are required, because placeSlices checks that layouts is empty and
        // contentSize is null.
        layouts.clear();
        contentSize = null;
        placeSlices();
        arrangeLabels();
        normalizeCoordinates();
        for (LabelLayout layout : layouts) {
            labels.get(layout.index).setBounds(layout.labelBounds);
        }
    }
    
    // Computes leader line points and label positions relative to the chart centre (y axis pointing up),
    // starting at 12 o'clock and going clockwise.
    private void placeSlices() {
        Preconditions2.requireEmpty(layouts);
        Preconditions2.requireNull(contentSize);
        double angle = Math.PI / 2;
        int count = slices.size();
        for (int i = 0; i < count; i++) {
            double sweep = slices.get(i).fraction * Math.PI * 2;
            // Slice midpoint angle, scaled by 0.99. For a lone 0.25 slice with radius 50, the
            // sweep is π/2 and labelAngle is about 0.778. The start is then about (38, 37), at
            // distance 53, and the elbow about (56, 55), at distance 78.
            double labelAngle = (angle - (sweep / 2)) * 0.99;
            LabelLayout layout = new LabelLayout(i);
            layouts.add(layout);
            layout.startX = Utils.roundToInt((radius + RING_MARGIN) * Math.cos(labelAngle));
            layout.startY = Utils.roundToInt((radius + RING_MARGIN) * Math.sin(labelAngle));
            layout.elbowX = Utils.roundToInt((radius + RING_MARGIN + LEADER_LENGTH) * Math.cos(labelAngle));
            layout.elbowY = Utils.roundToInt((radius + RING_MARGIN + LEADER_LENGTH) * Math.sin(labelAngle));
            {
                Dimension preferredSize = labels.get(i).getPreferredSize();
                // Labels on the right start LABEL_PADDING past the elbow, and labels on the left
                // end that far before it; y is set later by spreadLabels. In the example the
                // label's x is 66.
                if (layout.startX >= 0) {
                    layout.labelBounds.setBounds(layout.elbowX + LABEL_PADDING, 0, preferredSize.width, preferredSize.height);
                } else {
                    layout.labelBounds.setBounds(layout.elbowX - LABEL_PADDING - preferredSize.width, 0, preferredSize.width, preferredSize.height);
                }
            }
            angle -= sweep;
        }
    }
    
    
    // Shifts the labels of one side upwards where needed so that they do not overlap.
    private void spreadLabels(boolean left) {
        ArrayList<LabelLayout> ll = new ArrayList<>(layouts.size());
        for (LabelLayout layout : layouts) {
            // Reads as left == (startX < 0), since == binds more loosely than <.
            if (left == layout.startX < 0) {
                ll.add(layout);
            }
        }
        // Works bottom-up; labelBounds.y holds the label's top edge in the y-up frame, so its
        // bottom is y minus height.
        ll.sort(Comparator.comparingInt(o -> o.elbowY));
        int previousBottom = Integer.MIN_VALUE;
        for (LabelLayout layout : ll) {
            int height = layout.labelBounds.height;
            // Centres the label on its elbow, then lifts both until the label's bottom clears the
            // previous top plus spacing. With height 16 and elbows at 10 and 14, the first top is
            // 18 and previousBottom is 21. The second label would span 6 to 22, so it is shifted
            // up by 15 to a top of 37 and an elbow of 29.
            int labelY = layout.elbowY + Utils.roundToInt(height / 2.0);
            if (labelY - height < previousBottom) {
                int shift = previousBottom - (labelY - height);
                layout.elbowY += shift;
                labelY += shift;
            }
            layout.labelBounds.y = labelY;
            previousBottom = labelY + LABEL_SPACING;
        }
    }
    
    
    private void arrangeLabels() {
        spreadLabels(true);
        spreadLabels(false);
    }
    
    
    // Computes the content size and converts the centre-relative coordinates into component coordinates.
    private void normalizeCoordinates() {
        // Starting from the circle's box keeps the whole pie inside the content even when there
        // are no labels.
        int minX = -radius;
        int minY = -radius;
        int maxX = radius;
        int maxY = radius;
        for (LabelLayout layout : layouts) {
            Rectangle bounds = layout.labelBounds;
            minX = Math.min(bounds.x, minX);
            maxX = Math.max(bounds.x + bounds.width, maxX);
            minY = Math.min(bounds.y - bounds.height, minY);
            maxY = Math.max(bounds.y, maxY);
        }
        // The +1 counts both edge pixels, so with no slices and radius 50 the size is 101 by 101.
        contentSize = new Dimension(maxX - minX + 1, maxY - minY + 1);
        // minX never exceeds -radius and maxY never falls below radius, so both centre values are
        // at least radius.
        centerX = Preconditions2.requirePositive(-minX);
        centerY = Preconditions2.requirePositive(maxY);
        for (LabelLayout layout : layouts) {
            layout.startX = centerX + layout.startX;
            // Y is negated because component y grows downward; for example, a y-up value of 37
            // with centerY 60 lands at row 23.
            layout.startY = centerY - layout.startY;
            layout.elbowX = centerX + layout.elbowX;
            layout.elbowY = centerY - layout.elbowY;
            Rectangle bounds = layout.labelBounds;
            bounds.x = centerX + bounds.x;
            bounds.y = centerY - bounds.y;
        }
    }
    
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    @Override
    public Dimension getPreferredSize() {
        // Returns a copy, so callers cannot change the stored content size.
        return new Dimension(Preconditions2.requireNonNull(contentSize));
    }
    
    private static int toDegrees(double radians) {
        // Rounds to whole degrees, because the arc calls take int angles.
        return Utils.roundToInt(360 * radians / (Math.PI * 2));
    }
    
    @Override
    protected void paintComponent(@NotNull Graphics graphics) {
        RestoringGraphics2D g2 = new RestoringGraphics2D(graphics);
        try {
            g2.enableAntialiasing();
            int x = centerX - radius;
            int y = centerY - radius;
            int size = radius * 2;
            g2.setColor(ThemeColors.separatorColor);
            g2.drawOval(x, y, size, size);
            double angle = Math.PI / 2;
            for (Slice slice : slices) {
                g2.setColor(slice.color);
                double sweep = slice.fraction * Math.PI * 2;
                // A negative extent draws clockwise, and one extra degree makes each arc reach
                // into the next slice's start.
                g2.fillArc(x, y, size, size, toDegrees(angle), -(toDegrees(sweep) + 1));
                angle -= sweep;
            }
            g2.setColor(ThemeColors.separatorColor);
            for (LabelLayout layout : layouts) {
                g2.drawLine(layout.startX, layout.startY, layout.elbowX, layout.elbowY);
                int tick = Utils.roundToInt(7.0);
                // The short horizontal tick points away from the centre, toward the side where the
                // label sits.
                int direction = layout.startX < centerX ? -1 : 1;
                g2.drawLine(layout.elbowX, layout.elbowY, layout.elbowX + tick * direction, layout.elbowY);
            }
        } finally {
            g2.restoreState();
        }
    }
    
    
    /**
     * Immutable slice holding a colour, label text and a fraction of the full circle between 0 and
     * 1.
     */
    public static final class Slice {
        @NotNull
        public final Color color;
        
        @NotNull
        public final String label;
        public final double fraction;
        
        public Slice(@NotNull Color color, @NotNull String label, double fraction) {
            Preconditions2.requireTrue(fraction >= 0);
            Preconditions2.requireTrue(fraction <= 1);
            this.color = color;
            this.label = label;
            this.fraction = fraction;
        }
    }
    
    private static class LabelLayout {
        public final int index;
        public int startX;
        public int startY;
        public int elbowX;
        public int elbowY;
    
        @NotNull
        public final Rectangle labelBounds = new Rectangle();
        
        
        private LabelLayout(int index) {
            this.index = index;
        }
    }
}

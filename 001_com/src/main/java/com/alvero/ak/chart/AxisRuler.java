/*
 * Draws a vertical ruler beside a chart, showing the Timeline's points as tick marks with
 * formatted value labels on the labeled points. Each change the model announces, and each
 * updateUI, rebuilds the tick list from the model's point count, values and label flags, measuring
 * labels with the theme font. setTicks recomputes the preferred width lazily through
 * SizeCalculator and, only when that size changes, revalidates and calls the chart's fireDetached.
 * Painting converts every point position from the chart canvas's coordinates into this
 * component's, so the ticks line up with the plotted data.
 */
package com.alvero.ak.chart;

import com.alvero.ui.Dimens;
import com.alvero.ui.Painting;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;
import com.alvero.util2.LazyValue;
import com.alvero.util2.MathUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Vertical ruler for a time-series chart
 */
public final class AxisRuler extends JComponent {

    /**
     * Per-point data computed ahead of painting; labelWidth is the label's pixel width in the
     * theme font, or -1 when the point has no label.
     */
    public static final class Tick {
        public final boolean labeled;
        @Nullable
        public final String label;
        public final int labelWidth;

        public Tick(final boolean labeled, @Nullable final String label, final int labelWidth) {
            this.labeled = labeled;
            this.label = label;
            this.labelWidth = labelWidth;
        }
    }

    /**
     * Caches the preferred size: the widest label plus labelPadding plus 5 for the tick mark, plus
     * the horizontal insets. For example, labels 30 and 42 wide with padding 3 and no insets give
     * 50. Height holds only the vertical insets, leaving the rest to the layout.
     */
    private final class SizeCalculator extends LazyValue {
        @NotNull
        protected Dimension computePreferredSize() {
            int width = 0;
            for (int i = 0, count = ticks.size(); i < count; i++) {
                // Width starts at 0, so the -1 of unlabeled ticks never wins, and an empty list
                // yields only padding, mark and insets.
                width = Math.max(width, ticks.get(i).labelWidth);
            }

            width += labelPadding;

            final Dimension result = new Dimension(width + 5, 0);
            final Insets insets = getInsets();
            result.width += insets.left + insets.right;
            result.height += insets.top + insets.bottom;
            return result;
        }

        @Override
        @NotNull
        protected Object computeValue() {
            final Dimension result = computePreferredSize();
            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return result;
        }
    }

    @NotNull
    private final Timeline model;

    @NotNull
    private final TimelineView<?> chart;

    private final int labelPadding;

    /**
     * Replaced as a whole by setTicks and never changed in place; its size must match the model's
     * point count when painting.
     */
    @NotNull
    private List<? extends Tick> ticks = List.of();

    /**
     * Must be reset whenever the ticks or the insets change, or getPreferredSize returns a stale
     * size.
     */
    @NotNull
    private final SizeCalculator sizer = new SizeCalculator();

    public AxisRuler(@NotNull final Timeline model, @NotNull final TimelineView<?> chart) {
        super();

        this.model = model;
        this.chart = chart;
        this.model.addListener(new Timeline.TimelineListener() {
            @Override
            public void onTimelineChanged(@NotNull final Timeline timeline) {
                updateTicks();
            }
        });

        setOpaque(true);
        Painting.enableTextAntialiasing(this);
        // Assigned before updateUI because updateUI rebuilds the ticks and sizes them, which reads
        // labelPadding.
        labelPadding = Dimens.scaled(0.25);
        updateUI();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        updateTicks();
    }

    public void setTicks(@NotNull final List<? extends Tick> ticks) {
        // The old size is taken before the reset so it can be compared with the new one; a repaint
        // happens in every case.
        final Dimension prev = (Dimension) sizer.getValue();
        sizer.reset();
        this.ticks = ticks;
        if (!Objects.equals(prev, sizer.getValue())) {
            revalidate();
            chart.fireDetached();
        }
        repaint();
    }

    @NotNull
    private String formatValue(long time) {
        final String result = ValueFormatter2.formatByKind(time, model.getUnit());
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    private void updateTicks() {
        final FontMetrics fm = getFontMetrics(Theme.curveConfiguratorTheme.font);

        final Timeline model = this.model;
        final int totalCount = model.getPointCount();
        final List<Tick> ticks = new ArrayList<>(totalCount);
        for (int i = 0; i < totalCount; i++) {
            // Values are taken from the model as doubles and converted to long before formatting.
            long value = MathUtils.toLong(model.getPointValue(i));

            final String label;
            final int labelWidth;
            final boolean labeled = model.isLabeled(i);
            if (labeled) {
                // Zero is written as "0" directly instead of going through the unit formatter.
                if (value != 0) {
                    label = formatValue(value);
                } else {
                    label = "0";
                }

                labelWidth = fm.stringWidth(label);
            } else {
                label = null;
                labelWidth = -1;
            }
            ticks.add(new Tick(labeled, label, labelWidth));
        }
        setTicks(ticks);
    }

    private int toScreenY(final int y) {
        // Point positions are in the chart canvas's coordinates; only y is converted into this
        // component's space.
        return (int) SwingUtilities.convertPoint(chart.getCanvas(), 0, y, this).getY();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        final Graphics2D g2d = (Graphics2D) g;
        final Theme.ThemePalette theme = Theme.curveConfiguratorTheme;
        Rectangle clipBounds = g2d.getClipBounds();

        g2d.setColor(theme.getPanelBackground());
        g2d.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);

        int pointCount = ticks.size();
        // A tick list out of step with the model is reported through Checks.fail before drawing.
        if (model.getPointCount() != pointCount) {
            Checks.fail();
        }

        if (pointCount == 0) {
            return;
        }

        g2d.setColor(theme.disabledBorderPair);
        g2d.setFont(theme.font);

        final Insets insets = getInsets();
        // The axis line runs along the right edge, just inside the right inset.
        final int lineX = getWidth() - insets.right - 1;
        // The line starts one pixel past the first point's position, matching the one-pixel shift
        // d gives the first tick below.
        g2d.drawLine(lineX, toScreenY(model.getPointPosition(0) + 1), lineX, toScreenY(model.getPointPosition(pointCount - 1 + 0)));

        for (int i = 0; i < pointCount; ++i) {
            final Tick tick = ticks.get(i);
            final int y = toScreenY(model.getPointPosition(i));
            final boolean labeled = tick.labeled;

            final int d = (i == 0 ? 1 : 0);

            g2d.setColor(theme.borderPair);

            if (labeled) {
                // Labeled ticks are 5 pixels long, unlabeled ones 2, both ending one pixel left of
                // the axis line.
                g2d.drawLine(lineX - 5, y + d, lineX - 1, y + d);
            } else {
                g2d.drawLine(lineX - 2, y + d, lineX - 1, y + d);
            }

            if (labeled) {
                final String label = tick.label;
                if (label != null) {
                    final int textHeight = theme.getLineHeight();
                    final int maxY = getHeight();
                    // The baseline is centred on the tick and then clamped to stay inside the
                    // component. For example, with a 16-pixel line height and the tick at y 2: 2 +
                    // 8 = 10, below the top limit, so it is raised to 16.
                    final int baseY = Math.max(Math.min(y + d + MathUtils.toInt(textHeight/2.0), maxY - 1), textHeight);

                    g2d.setColor(theme.getTextFieldForeground());
                    // The label is right-aligned so that it ends labelPadding pixels left of the
                    // longest tick mark.
                    Painting.drawStringUnderlined(this, g2d, label, -1, lineX - 5 - labelPadding - tick.labelWidth, baseY);
                }
            }
        }
    }

    @Override
    public final Dimension getPreferredSize() {
        return (Dimension) sizer.getValue();
    }

    @Override
    public void setBorder(final Border border) {
        // Insets feed into the cached width, so the cache is cleared before the new border takes
        // effect.
        sizer.reset();
        super.setBorder(border);
    }
}

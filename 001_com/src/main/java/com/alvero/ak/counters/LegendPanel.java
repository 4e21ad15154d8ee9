/*
 * Builds one legend row from a leading marker box, a text label and a content row. The marker
 * box's width is set from outside through setMarkerSize, and the content row right-aligns its
 * items and hides those that no longer fit. withLabel, withContent and addEntry return this panel,
 * so calls can be chained. addEntry is a shorthand that builds a colour-swatch label and passes it
 * to withContent.
 */
package com.alvero.ak.counters;

import com.alvero.ui.ColorSwatch;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.StateLabel;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class LegendPanel extends JPanel {
    @NotNull private final JLabel label = SwingUtils.createLabel("");
    @NotNull private final ItemRow content = new ItemRow();
    @NotNull private final MarkerBox marker = new MarkerBox();

    @NotNull
    public static LegendPanel create() {
        return new LegendPanel();
    }

    private LegendPanel() {
        super(new GridBagLayout());
        final GridBuilder builder = new GridBuilder(3);
        builder.add(marker);
        builder.add(label);
        // The content row is the last of the three pieces added and gets a scaled left inset that
        // separates it from the label.
        builder.addWide(content).leftInset(Dimens.scaled(1));
        builder.layoutInto(this);
    }

    @NotNull
    public LegendPanel withLabel(@NotNull String text) {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        label.setText(text);
        LegendPanel legendPanel = this;
        if (legendPanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return legendPanel;
    }

    @NotNull
    public LegendPanel withContent(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        content.addItem(component);
        LegendPanel legendPanel = this;
        if (legendPanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return legendPanel;
    }

    @NotNull
    public LegendPanel addEntry(@NotNull Color color, @NotNull String text) {
        if (color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (text == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        StateLabel label = new StateLabel();
        Objects.requireNonNull(Theme.curveConfiguratorTheme);
        // Builds the entry as a colour swatch icon, a scaled quarter gap, then the text in the
        // muted italic style.
        label.addIcon(new ColorSwatch(color, 9 - 2)).addGap(Dimens.SCALED_QUARTER)
                .addText(text, Style.MUTED_TEXT_ITALIC);
        LegendPanel result = withContent(label);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Sets the width of the leading marker.
     */
    public void setMarkerSize(int newValue) {
        marker.setMarkerSize(newValue);
    }

    private static final class MarkerBox extends JComponent {
        private int mySize;

        public MarkerBox() {
        }

        public void setMarkerSize(int newValue) {
            // Revalidates only when the size changes, so pushing the same value again causes no
            // relayout.
            if (mySize != newValue) {
                mySize = newValue;
                revalidate();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // Only the width matters: the box takes up horizontal space in front of the label and
            // asks for no height.
            return new Dimension(mySize, 0);
        }
    }

    private static final class ItemRow extends JPanel {
        @NotNull private final ArrayList<JComponent> items = new ArrayList<>(2);

        public ItemRow() {
            super(null);
        }

        public void addItem(@NotNull JComponent component) {
            if (component == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            items.add(component);
            add(component);
        }

        @Override
        public Dimension getPreferredSize() {
            // Asks for zero width and only the first item's height, so the row takes whatever
            // width the layout gives it and doLayout decides what fits.
            Dimension dimension = new Dimension();
            if (items.size() > 0) {
                JComponent item = items.get(0);
                dimension.height = item.getPreferredSize().height;
            }
            return dimension;
        }

        @Override
        public void doLayout() {
            int width = getWidth();
            int height = getHeight();
            int padding = Dimens.scaled(1);
            int x = 0;
            // Stays true while items fit. Once one item does not fit, every later item is hidden,
            // even a narrower one.
            boolean mode = true;
            ArrayList<Rectangle> bounds = new ArrayList<>(items.size());
            int size = items.size();
            for (int i = 0; i < size; i++) {
                JComponent item = items.get(i);
                Dimension preferredSize = item.getPreferredSize();
                if (!mode) {
                    item.setVisible(false);
                } else if (preferredSize.width < width) {
                    item.setVisible(true);
                    bounds.add(new Rectangle(x, 0, preferredSize.width, height));
                    width -= preferredSize.width + padding;
                    x += preferredSize.width + padding;
                } else {
                    mode = false;
                    item.setVisible(false);
                }
            }
            if (bounds.size() > 0) {
                // Gives back the padding counted after the last placed item, so the remaining
                // width is exactly the slack to the left of the items.
                width += padding;
            }
            if (width < 0) {
                Checks.assertionFailed();
            }
            int boundsSize = bounds.size();
            for (int i2 = 0; i2 < boundsSize; i2++) {
                Rectangle rectangle = bounds.get(i2);
                // Shifts all placed items right by the slack, which right-aligns them. Take a row
                // 100 wide, padding 2 and items 30, 40 and 50 wide. The first two are placed at 0
                // and 32, leaving 26, so the third is hidden. The slack becomes 28, the items move
                // to 28 and 60, and the second ends at 100.
                rectangle.x += width;
                items.get(i2).setBounds(rectangle);
            }
        }

        @Override
        public int getBaseline(int width, int height) {
            if (items.size() > 0) {
                JComponent component = items.get(0);
                Dimension d = component.getPreferredSize();
                // The row's baseline is the first item's baseline at that item's preferred size,
                // whatever size the row is given. An empty row reports -1, meaning no baseline.
                return component.getBaseline(d.width, d.height);
            }
            return -1;
        }

        @Override
        public Component.BaselineResizeBehavior getBaselineResizeBehavior() {
            return Component.BaselineResizeBehavior.CENTER_OFFSET;
        }
    }
}

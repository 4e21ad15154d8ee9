/*
 * Builds a header row from a blank spacer whose width is set from outside, a text label, and a
 * chip row that receives the spare space. Callers start from create() and chain withText,
 * withComponent and withBadge, and a badge is a chip made of a colored dot followed by text. The
 * chip row shows chips in order for as long as they fit, packs them against its right edge and
 * hides the rest. setWidth reaches the spacer, which revalidates only when its width actually
 * changes.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DotIcon;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class HeaderPanel extends JPanel {
    @NotNull
    private final JLabel label = SwingUtils2.createPlainLabel("");
    @NotNull
    private final ChipRow chipRow = new ChipRow();
    @NotNull
    private final FixedWidthPanel fixedWidth = new FixedWidthPanel();

    private HeaderPanel() {
        super(new GridBagLayout());

        GridBuilder b = new GridBuilder(3);
        b.add(fixedWidth);
        b.add(label);
        // The chip row is the part added through addFill, and it gets a left inset of
        // DpiScale.scale(1).
        b.addFill(chipRow).insetLeft(DpiScale.scale(1));
        b.applyTo(this);
    }

    public static @NotNull HeaderPanel create() {
        return new HeaderPanel();
    }

    public @NotNull HeaderPanel withText(@NotNull String text) {
        label.setText(text);
        return this;
    }

    public @NotNull HeaderPanel withComponent(@NotNull JComponent component) {
        chipRow.addComponent(component);
        return this;
    }

    public @NotNull HeaderPanel withBadge(@NotNull Color dotColor, @NotNull String text) {
        withComponent(new ClickableHoverPanel()
            .addIcon(new DotIcon(dotColor, 9 - 2)).addGap(DpiScale.SMALL_GAP)
            .addText(text, TextStyle.PLAIN)
        );
        return this;
    }

    public void setWidth(int width) {
        fixedWidth.setWidth(width);
    }


    private static final class ChipRow extends JPanel {
        @NotNull
        private final ArrayList<JComponent> components = new ArrayList<>(2);

        public ChipRow() {
            super(null);
        }

        public void addComponent(@NotNull JComponent component) {
            components.add(component);
            add(component);
        }

        /**
         * The preferred width is 0, so the row asks for no width of its own. Its height follows
         * the first chip only.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension d = new Dimension();
            if (!components.isEmpty()) {
                d.height = components.getFirst().getPreferredSize().height;
            }
            return d;
        }

        // Shows the leading components that fit and aligns them to the right edge
        @Override
        public void doLayout() {
            int width = getWidth();
            int height = getHeight();

            int gap = DpiScale.scale(1);

            // A chip is placed only while its width is strictly below the width left. The first
            // one that fails hides itself and every later chip, even smaller ones. For width 100,
            // gap 1 and chips 40, 50, 20: 40 fits (59 left), 50 fits (8 left), and 20 is hidden.
            int x = 0;
            boolean fits = true;
            ArrayList<Rectangle> bounds = new ArrayList<>(components.size());
            for (int i = 0, size = components.size(); i < size; i++) {
                JComponent c = components.get(i);
                Dimension preferred = c.getPreferredSize();

                if (!fits) {
                    c.setVisible(false);
                } else if (preferred.width < width) {
                    c.setVisible(true);
                    bounds.add(new Rectangle(x, 0, preferred.width, height));
                    width -= preferred.width + gap;
                    x += preferred.width + gap;
                } else {
                    fits = false;
                    c.setVisible(false);
                }
            }

            // Gives back the gap counted after the last placed chip. In the example 8 + 1 = 9, so
            // the chips move from 0..40 and 41..91 to 9..49 and 50..100, flush right.
            if (bounds.size() > 0)
                width += gap;
            // Every placed chip was narrower than the space left, so the result stays at or above
            // zero, and with no chips placed it is the panel width.
            Preconditions2.requireNonNegative(width);

            for (int i = 0, size = bounds.size(); i < size; i++) {
                Rectangle b = bounds.get(i);
                b.x += width;
                components.get(i).setBounds(b);
            }
        }

        @Override
        public int getBaseline(int width, int height) {
            // Uses the first chip's baseline at that chip's preferred size and ignores the width
            // and height passed in; -1 means there is no baseline.
            if (!components.isEmpty()) {
                JComponent c = components.getFirst();
                Dimension pref = c.getPreferredSize();
                return c.getBaseline(pref.width, pref.height);
            }
            return -1;
        }

        @Override
        public Component.BaselineResizeBehavior getBaselineResizeBehavior() {
            // Tells layouts that the baseline keeps a fixed distance from the center when the
            // height changes.
            return Component.BaselineResizeBehavior.CENTER_OFFSET;
        }
    }

    /**
     * Paints nothing and prefers a size of the last setWidth value by 0 (width 0 at first), so its
     * only effect is to push the label right.
     */
    private static final class FixedWidthPanel extends JComponent {
        private int width;

        public FixedWidthPanel() {}

        public void setWidth(int width) {
            // Skipping an equal width avoids a revalidate, and with it a header relayout, each
            // time the same width is pushed again.
            if (this.width != width) {
                this.width = width;
                revalidate();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(width, 0);
        }
    }
}

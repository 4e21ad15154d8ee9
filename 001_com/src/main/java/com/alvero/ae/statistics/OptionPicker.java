/*
 * A panel with a header label followed by a clickable value label; a left click opens a popup menu
 * of options, and choosing an entry selects that option. Callers supply the option list, a label
 * provider that maps each option to an icon and text, and a listener that is told about each
 * selection. select stores the choice, refreshes the value label and then notifies the listener.
 * The popup builds its menu items from the current list each time it opens, so a list passed to
 * setOptions shows on the next click.
 */
package com.alvero.ae.statistics;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.button.TriangleIcon;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Pair;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.SwingUtils2;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class OptionPicker<OptionType> extends JPanel {

    /**
     * Starts empty, and select rejects any option not in this list, so setOptions has to come
     * before any call to select.
     */
    @NotNull private List<? extends OptionType> options = List.of();
    /**
     * Null until select is first called, and updateLabel passes this value straight to the label
     * function.
     */
    @Nullable2 private OptionType selected;

    @NotNull public final JLabel headerLabel = SwingUtils2.createMediumLabel("");
    @NotNull public final JLabel valueLabel = SwingUtils2.createMediumLabel("");

    /**
     * The default provider gives no icon and uses the option's toString as the text.
     */
    @NotNull private Function<OptionType, Pair<Icon, String>> labelFunction =
        (t) -> new Pair<>(null, t.toString());

    @NotNull private Consumer<OptionType> selectionListener = (t) -> { };

    public OptionPicker() {
        super(new GridBagLayout());
        // The header label goes in first and the value label after it; only the value label gets a
        // cell width and a span.
        final GridBuilder gridBuilder = new GridBuilder(3);
        gridBuilder.addComponent(headerLabel);
        valueLabel.setIcon(new TriangleIcon(ThemeColors.tableHeaderPalette.arrowColor,
            TriangleIcon.Direction.BOTTOM,
            7, 5));
        Font valueLabelFont = valueLabel.getFont();
        // Clears only the bold bit and keeps the other style bits: BOLD|ITALIC (3) & ~BOLD (1)
        // leaves ITALIC (2).
        valueLabelFont = valueLabelFont.deriveFont(valueLabelFont.getStyle() & ~Font.BOLD);
        valueLabel.setFont(valueLabelFont);
        valueLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        valueLabel.setBorder(new DashedUnderlineBorder());
        valueLabel.addMouseListener(new MouseAdapter2() {
            @Override public void onLeftClick(@NotNull MouseEvent e) {
                showPopup();
            }
        });
        gridBuilder.addComponent(valueLabel)
            .cellWidth(DpiScale.scaleToCellWidth(1.0))
            .span(1);
        gridBuilder.addTo(this);
    }

    public void updateLabel() {
        // Only the text half of the pair is used here, so the value label keeps the triangle icon
        // set in the constructor.
        Pair<Icon, String> pair = labelFunction.apply(selected);
        valueLabel.setText(pair.getSecondNullable());
    }

    public void setText(@NotNull String text) {
        headerLabel.setText(text);
    }

    public @Nullable2 OptionType getSelected() {
        return selected;
    }

    /**
     * For callers that know a selection exists; the unselected null state goes to
     * Preconditions2.requireNonNull.
     */
    public @NotNull OptionType requireSelected() {
        return Preconditions2.requireNonNull(getSelected());
    }

    public void select(@NotNull OptionType selected) {
        // The membership check comes first, then the value is stored, the label is updated, and
        // last the listener is called, so the listener already sees the new value through
        // getSelected.
        Preconditions2.requireTrue(options.contains(selected));
        this.selected = selected;
        updateLabel();
        selectionListener.accept(selected);
    }

    /**
     * The list is kept as given, and the current selection is left as it is even if the new list
     * no longer contains it.
     */
    public void setOptions(@NotNull List<? extends OptionType> options) {
        this.options = options;
    }

    public void setLabelProvider(@NotNull Function<OptionType, Pair<Icon, String>> labelFunction) {
        this.labelFunction = labelFunction;
    }

    public void setSelectionListener(@NotNull Consumer<OptionType> selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * The menu is anchored at the value label's bottom-left corner (y equals its height), so it
     * opens just below the label.
     */
    private void showPopup() {
        final ActionGroup group = new ActionGroup(
            options.stream().map((it) -> new OptionMenuItem(it)).collect(Collectors.toList())
        );
        new ContextMenu(group, this)
            .show(valueLabel, 0, valueLabel.getHeight());
    }

    /**
     * The label provider is applied once, when the item is built, and sets the item's icon and
     * name.
     */
    private final class OptionMenuItem extends AppAction {
        @NotNull private final OptionType option;

        public OptionMenuItem(@NotNull OptionType option) {
            this.option = option;
            final Pair<Icon, String> pair = labelFunction.apply(option);
            setSmallIcon(pair.getFirstNullable());
            setName(pair.getSecondNullable());
        }

        /**
         * Goes through select, so a menu choice gets the same membership check and listener call
         * as a selection made in code.
         */
        @Override public void perform(@NotNull ActionContext context) {
            select(option);
        }
    }

    /**
     * Draws a dashed line, 3 pixels on and 3 off, along the bottom pixel row of the label it
     * borders.
     */
    private static class DashedUnderlineBorder implements Border {
        @NotNull private static final BasicStroke dashStroke =
            new BasicStroke(
                1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1,
                new float[]{3, 3}, 0);

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            final Graphics2D g2 = (Graphics2D) g;
            g2.setColor(ThemeColors.separatorColor);
            g2.setStroke(dashStroke);
            // Uses the component's own size, not the x, y, width and height passed in.
            final int lineY = c.getHeight() - 1;
            g2.drawLine(0, lineY, c.getWidth() - 1, lineY);
        }

        @Override
        public Insets getBorderInsets(Component c) {
            // The bottom inset of 1 keeps the text clear of the dashed line; the left and right
            // insets pad the text by 3 and 6 pixels.
            return new Insets(0, 3, 1, 6);
        }

        @Override
        public boolean isBorderOpaque() {
            return false;
        }
    }

    /**
     * Returns the header label's baseline at its preferred size and ignores the width and height
     * given, so the panel lines up with its neighbours by the header text.
     */
    @Override
    public int getBaseline(int width, int height) {
        final Dimension labelPreferredSize = headerLabel.getPreferredSize();
        final int labelBaseline = headerLabel.getBaseline(labelPreferredSize.width, labelPreferredSize.height);
        return labelBaseline;
    }

    @Override
    public Component.BaselineResizeBehavior getBaselineResizeBehavior() {
        return Component.BaselineResizeBehavior.CENTER_OFFSET;
    }
}

/*
 * Lays out child components in rows: cells go left to right within a row, and rows stack top to
 * bottom separated by a row gap (2 by default). Additions append to the current row, which is
 * created lazily on the first cell; endRow closes it so the next cell opens a new one. The list of
 * Cell records is kept alongside the Swing child list. doLayout and getPreferredSize both read it
 * and skip invisible components, and getPlainText flattens it into one text line per row.
 */
package com.alvero.ui;

import com.alvero.ae.tree.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class RowPanel extends JComponent {
    /**
     * Marks a cell component whose text getPlainText skips when the property's value is TRUE.
     */
    public static final @NotNull ComponentProperty<@NotNull Boolean> excluded = new ComponentProperty<>();

    /**
     * Each inner list is one row in display order; every row receives its first cell right after
     * it is created, so no row stays empty.
     */
    private final @NotNull ArrayList<@NotNull ArrayList<@NotNull Cell>> rows = new ArrayList<>();
    /**
     * Row receiving new cells, or null after endRow so that the next addCell starts a fresh row.
     */
    private @Nullable2 ArrayList<@NotNull Cell> currentRow;
    /**
     * Reused by getPreferredSize and returned directly, so every caller gets the same object,
     * which is overwritten on the next call.
     */
    private final @NotNull Dimension cachedSize = new Dimension();
    private int rowGap;

    public RowPanel() {
        endRow();
        setRowGap(2);
        updateUI();
    }

    @Override
    public @NotNull Font getFont() {
        Font font = super.getFont();
        // Falls back to the default font when none is set or inherited, so labels created in
        // addTextLines always get a font.
        return font != null ? font : DefaultFonts.getDefaultFont();
    }

    @Override
    public void setFont(@Nullable2 Font font) {
        super.setFont(font);

        // Pushes the font to each direct cell component; components added later are not updated by
        // this, though addTextLines copies the current font itself.
        int rowsSize = rows.size();
        for (int i = 0; i < rowsSize; i++) {
            ArrayList<Cell> row = rows.get(i);

            int rowSize = row.size();
            for (int j = 0; j < rowSize; j++) {
                row.get(j).component.setFont(font);
            }
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    private @NotNull ArrayList<@NotNull Cell> ensureCurrentRow() {
        if (currentRow == null) {
            currentRow = new ArrayList<>();
            rows.add(currentRow);
        }
        return currentRow;
    }

    public @NotNull RowPanel addTextLines(@NotNull String string) {
        // Lines after the first start new rows, but no break follows the last line, so the next
        // addition joins it. Example: a\nb puts a in the current row and b in a new one; split
        // drops trailing empty lines, so a\n yields only a.
        String[] lines = string.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                endRow();
            }
            JLabel label = new JLabel(lines[i]);
            label.setFont(getFont());
            addComponent(label);
        }
        return this;
    }

    public @NotNull RowPanel addComponent(@NotNull JComponent component) {
        return addCell(component, false);
    }

    // The other names callers use for the additions here.
    public @NotNull RowPanel addText(@NotNull String string) { return addTextLines(string); }
    public @NotNull RowPanel with(@NotNull JComponent component) { return addComponent(component); }
    public @NotNull RowPanel addLine(@NotNull JComponent component) { return addComponentAndBreak(component); }

    public @NotNull RowPanel addIcon(@NotNull Icon icon) {
        return addCell(new JLabel(icon), false);
    }

    public @NotNull RowPanel addTextLinesAndBreak(@NotNull String string) {
        addTextLines(string);
        endRow();
        return this;
    }

    public @NotNull RowPanel addComponentAndBreak(@NotNull JComponent component) {
        addComponent(component);
        endRow();
        return this;
    }

    public @NotNull RowPanel addSpacer(@NotNull DpiScale width) {
        return addSpacerWidth(width.pixels);
    }

    public @NotNull RowPanel addSpacerWidth(int width) {
        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        // Fixed at width by 5 pixels for minimum, preferred and maximum size, so a row holding
        // only spacers is still 5 pixels tall.
        Dimension size = new Dimension(width, 5);
        spacer.setSize(size);
        spacer.setPreferredSize(size);
        spacer.setMinimumSize(size);
        spacer.setMaximumSize(size);
        addComponent(spacer);
        return this;
    }

    public @NotNull RowPanel addCell(@NotNull JComponent component, boolean stretch) {
        ArrayList<Cell> row = ensureCurrentRow();
        // The component goes both into the Swing child list and into the row list; clearAll
        // empties both, and the two must stay in step for layout and painting to agree.
        add(component);
        row.add(new Cell(component, stretch));
        return this;
    }

    public @NotNull RowPanel addCellAndBreak(@NotNull JComponent component, boolean stretch) {
        addCell(component, stretch);
        endRow();
        return this;
    }

    public @NotNull RowPanel endRow() {
        currentRow = null;
        return this;
    }

    public @NotNull RowPanel addVerticalGap(double size) {
        endRow();
        // The gap is a zero-width component alone in its own row, with preferred height
        // DpiScale.scale(size). Because it counts as a visible row, rowGap is also added above and
        // below it.
        final int pixels = DpiScale.scale(1 * size);
        JComponent component = new JComponent() {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(0, pixels);
            }
        };
        addComponentAndBreak(component);
        endRow();
        return this;
    }

    public @NotNull RowPanel addDefaultGap() {
        addVerticalGap(1);
        return this;
    }

    /**
     * Empties the row model, forgets the current row and removes every Swing child in one step.
     */
    public @NotNull RowPanel clearAll() {
        rows.clear();
        currentRow = null;
        removeAll();
        return this;
    }

    /**
     * Invisible cells count as content; since rows are never left empty, this is true only when no
     * cell has been added since construction or the last clearAll.
     */
    public boolean isEmptyContent() {
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void doLayout() {
        int y = 0;
        for (int i = 0; i < rows.size(); i++) {
            ArrayList<Cell> row = rows.get(i);

            // Row height is the tallest visible preferred height, and each visible cell is centred
            // within it; for example, a 10-pixel label in a 20-pixel row gets y + 5.
            int height = 0;
            for (int j = 0; j < row.size(); j++) {
                JComponent component = row.get(j).component;
                if (component.isVisible()) {
                    height = Math.max(height, component.getPreferredSize().height);
                }
            }

            int x = 0;
            boolean skipGap = true;
            for (int j = 0; j < row.size(); j++) {
                Cell cell = row.get(j);

                JComponent component = cell.component;
                if (!component.isVisible()) {
                    // Hidden cells get zero bounds and take no horizontal space.
                    component.setBounds(0, 0, 0, 0);
                } else {
                    skipGap = false;
                    Dimension componentSize = component.getPreferredSize();
                    if (cell.stretch) {
                        // A stretched cell runs from x to the panel's right edge, but x still
                        // advances only by its preferred width.
                        component.setBounds(x, y + (height - componentSize.height) / 2, getWidth() - x, componentSize.height);
                    } else {
                        component.setBounds(x, y + (height - componentSize.height) / 2, componentSize.width, componentSize.height);
                    }
                    x += componentSize.width;
                }
            }

            // Rows with no visible cell neither move y nor add a gap, matching the heightRows
            // count in getPreferredSize.
            if (!skipGap) {
                y += height + rowGap;
            }
        }
    }

    public int getRowGap() {
        return rowGap;
    }

    public void setRowGap(int rowGap) {
        this.rowGap = Preconditions2.requireNonNegative(rowGap);
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so layouts never size the panel below its content; this also
        // returns the shared cachedSize object.
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        int width = 0;
        int height = 0;
        int heightRows = 0;
        int n = rows.size();
        for (int i = 0; i < n; i++) {
            int rowWidth = 0;
            int rowHeight = 0;
            ArrayList<Cell> row = rows.get(i);
            boolean empty = true;
            for (int j = 0; j < row.size(); j++) {
                JComponent component = row.get(j).component;
                if (component.isVisible()) {
                    empty = false;
                    Dimension componentSize = component.getPreferredSize();
                    rowWidth += componentSize.width;
                    rowHeight = Math.max(rowHeight, componentSize.height);
                }
            }
            width = Math.max(rowWidth, width);
            height += rowHeight;
            if (!empty) {
                heightRows++;
            }
        }
        // Gaps go only between rows that have a visible cell. Example: rows of height 20 and 16
        // with rowGap 2 give 20 + 16 + 2 = 38.
        height += Math.max(0, heightRows - 1) * rowGap;
        cachedSize.width = width;
        cachedSize.height = height;
        return cachedSize;
    }

    public @NotNull String getPlainText() {
        StringBuilder sb = new StringBuilder();

        int n = rows.size();
        for (int i = 0; i < n; i++) {
            ArrayList<Cell> row = rows.get(i);

            int m = row.size();
            for (int j = 0; j < m; j++) {
                JComponent component = row.get(j).component;

                if (Boolean.TRUE.equals(excluded.getOrCreate(component))) {
                    continue;
                }

                // Type checks run in order, so a component matching more than one type is read by
                // the earliest branch.
                if (component instanceof StyledTextBuilder) {
                    sb.append(((StyledTextBuilder) component).getPlainText());
                } else if (component instanceof RowPanel) {
                    String text = ((RowPanel) component).getPlainText();
                    if (!text.isEmpty()) {
                        sb.append(text, 0, text.length() - 1);  // let's discard the line break added by the child component
                    }
                } else if (component instanceof ActionButton) {
                    sb.append(((ActionButton) component).getText());
                } else if (component instanceof JLabel) {
                    if (((JLabel) component).getText() != null) sb.append(((JLabel) component).getText());
                } else if (component instanceof JPanel || component instanceof JScrollPane) {
                    // Panels and scroll panes are walked recursively; a spacer from addSpacerWidth
                    // is a childless JPanel and adds nothing.
                    appendText(component, sb);
                }
            }

            // Every row ends in a newline, including rows holding only spacers or gaps, which
            // therefore show up as blank lines.
            sb.append('\n');
        }

        return sb.toString();
    }

    public @NotNull JPanel asPanel() {
        JPanel panel = SwingUtils.wrapInPanel(this);
        return panel;
    }

    public @NotNull JPanel asFilledPanel() {
        JPanel panel = SwingUtils.wrapInPanelUnstretched(this);
        return panel;
    }

    /**
     * Walks child components depth-first. Only styled text, action groups and nested row panels
     * produce text here; any other JComponent, labels included, contributes only what its own
     * children yield.
     */
    private void appendText(@NotNull JComponent component, @NotNull StringBuilder sb) {
        int n = component.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component cmp = component.getComponent(i);

            if (cmp instanceof StyledTextBuilder) {
                sb.append(((StyledTextBuilder) cmp).getPlainText());
            } else if (cmp instanceof ActionGroup) {
                sb.append(SwingUtils2.exportTableText((ActionGroup<?>) cmp, true));
            } else if (cmp instanceof RowPanel) {
                String text = ((RowPanel) cmp).getPlainText();
                if (!text.isEmpty()) {
                    sb.append(text, 0, text.length() - 1);  // let's discard the line break added by the child component
                }
            } else if (cmp instanceof JComponent) {
                appendText((JComponent) cmp, sb);
            }
        }
    }

    /**
     * Pairs a component with whether doLayout lets it extend to the right edge of the panel.
     */
    private static final class Cell {
        public final @NotNull JComponent component;
        public final boolean stretch;

        public Cell(@NotNull JComponent component, boolean stretch) {
            this.component = component;
            this.stretch = stretch;
        }
    }
}

/*
 * Lays out components in rows, like the lines of a report, and can turn them back into plain text.
 * Each addition goes to the open row, which is created on demand, and newRow only closes that row,
 * so repeated newRow calls leave no empty rows behind. doLayout and getPreferredSize walk the rows
 * by the same rules: only visible components count, a row is as high as its tallest component, and
 * rows with nothing visible take no gap. getText walks the rows again and ends each one with a
 * line break.
 */
package com.alvero.ui;

import com.alvero.ak.table.DataView;
import com.alvero.util2.Checks;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReportBuilder extends JComponent {

  /**
   * One entry of a row; stretch makes the component take all the width that is left up to the
   * right inset.
   */
  private static final class Item {
    public final boolean stretch;
    @NotNull
    public final JComponent component;
    public Item(@NotNull final JComponent component, final boolean stretch) {
      if (component == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.component = component;
      this.stretch = stretch;
    }
  }

  /**
   * Components for which this pool yields TRUE are skipped by getText. This applies only to
   * direct items, not to children that appendText reaches.
   */
  @NotNull
  public static final InternPool<Boolean> excludedFromCopy = new InternPool<Boolean>();

  /**
   * Reused by every getPreferredSize call, so each call overwrites the Dimension returned by the
   * previous one.
   */
  @NotNull
  private final Dimension sizeCache = new Dimension();
  @NotNull
  private final ArrayList<ArrayList<Item>> rows = new ArrayList<ArrayList<Item>>();
  /**
   * The row that additions go to. Null means the row is closed, and ensureCurrentRow opens and
   * registers a new row on the next addition.
   */
  @Nullable
  private ArrayList<Item> currentRow;
  /**
   * Vertical pixels between consecutive non-empty rows; setRowGap rejects negative values.
   */
  private int rowGap;

  public ReportBuilder() {
    // Starts with no open row, so the first addition creates it.
    newRow();
    setRowGap(2);
    updateUI();
  }

  @Override
  @NotNull
  public Font getFont() {
    // Falls back to the label font when none is set, which gives labels made by addLines a font in
    // every case.
    Font font = super.getFont();
    if (font == null) {
      font = FontDerivation.getLabelFont();
    }
    if (font == null) {
      throw new IllegalStateException();
    }
    return font;
  }
  @Override
  public void setFont(@Nullable final Font font) {
    // Reaches only components already added; labels added later pick the font up in addLines
    // through getFont.
    super.setFont(font);

    for (int i = 0; i < rows.size(); i++ ) {
      final ArrayList<Item> row = rows.get(i);
      for (int j = 0; j < row.size(); j++ ) {
        final Item item = row.get(j);
        item.component.setFont(font);
      }
    }
  }

  public final int getRowCount() {
    return rows.size();
  }
  @NotNull
  private ArrayList<Item> ensureCurrentRow() {
    // The new list goes into rows at once. Only additions call this, so an opened row gets at
    // least one item.
    if (currentRow == null) {
      currentRow = new ArrayList<Item>();
      rows.add(currentRow);
    }
    final ArrayList<Item> result = currentRow;
    if (result == null) {
      throw new IllegalStateException();
    }
    return result;
  }


  @NotNull
  public ReportBuilder addLines(@NotNull final String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Each line becomes one label, and every line after the first starts a new row. The last row
    // stays open: "a\nb" puts "a" on the current row and "b" on a new row that further additions
    // join. split drops trailing empty strings, so "a\n" gives a single label, while an empty
    // string gives one empty label.
    final String[] lines = text.split("\n");
    for (int i = 0; i < lines.length; i++ ) {
      if (i > 0) {
        newRow();
      }
      final JLabel component = new JLabel(lines[i]);
      component.setFont(getFont());
      addComponent(component);
    }
    return this;
  }
  @NotNull
  public ReportBuilder addComponent(@NotNull final JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ReportBuilder result = add3(component, false);
    if (result == null) {
      throw new IllegalStateException();
    }
    return result;
  }
  @NotNull
  public ReportBuilder addIcon(@NotNull final Icon icon) {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ReportBuilder result = add3(new JLabel(icon), false);
    if (result == null) {
      throw new IllegalStateException();
    }
    return result;
  }

  @NotNull
  public ReportBuilder addTextLine(@NotNull final String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Closes the row after the text so that the next addition starts below it.
    addLines(text);
    newRow();
    return this;
  }
  @NotNull
  public ReportBuilder addComponentLine(@NotNull final JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    addComponent(component);
    newRow();
    return this;
  }
  @NotNull
  public final ReportBuilder addSpacing(@NotNull final Dimens dimens) {
    if (dimens == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ReportBuilder result = addHorizontalSpace(dimens.value);
    if (result == null) {
      throw new IllegalStateException();
    }
    return result;
  }
  @NotNull
  public ReportBuilder addHorizontalSpace(final int value) {
    final JPanel spacer;
    spacer = new JPanel();
    spacer.setOpaque(false);
    // A fixed-size spacer with no painted background. Its width is the requested value and its
    // height is 5, which also counts toward the row height.
    final Dimension size = new Dimension(value, 5);
    spacer.setSize(size);
    spacer.setPreferredSize(size);
    spacer.setMinimumSize(size);
    spacer.setMaximumSize(size);
    addComponent(spacer);
    return this;
  }
  @NotNull
  public ReportBuilder add3(@NotNull final JComponent component, final boolean stretch) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The component becomes both a Swing child, so that it is painted, and an item of the current
    // row, so that doLayout places it; clear removes it from both.
    final ArrayList<Item> currentRow = ensureCurrentRow();
    add(component);
    currentRow.add(new Item(component, stretch));
    return this;
  }
  @NotNull
  public ReportBuilder addLine(@NotNull final JComponent component, final boolean stretch) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    add3(component, stretch);
    newRow();
    return this;
  }

  // The other names callers use for the additions above.
  @NotNull public ReportBuilder addText(@NotNull final String text) { return addLines(text); }
  /** An empty border of the given width on every side. */
  public void setPadding(int padding) { setBorder(javax.swing.BorderFactory.createEmptyBorder(padding, padding, padding, padding)); }
  /** The horizontal alignment, 0 (left) to 1 (right). */
  public void setAlignment(double alignment) { setAlignmentX((float) alignment); }
  @NotNull public ReportBuilder text(@NotNull final String text) { return addLines(text); }
  @NotNull public ReportBuilder appendLabel(@NotNull final String text) { return addLines(text); }
  @NotNull public ReportBuilder addParagraph(@NotNull final String text) { return addTextLine(text); }
  @NotNull public ReportBuilder addBlock(@NotNull final String text) { return addTextLine(text); }
  @NotNull public ReportBuilder appendComponent(@NotNull final JComponent component) { return addComponent(component); }
  @NotNull public ReportBuilder appendButton(@NotNull final JComponent button) { return addComponent(button); }
  @NotNull public ReportBuilder addPanel(@NotNull final JComponent panel) { return addComponentLine(panel); }
  /**
   * All three add a spacer as wide as dimens.value, as addSpacing does.
   */
  @NotNull public final ReportBuilder appendGap(@NotNull final Dimens dimens) { return addSpacing(dimens); }
  @NotNull public final ReportBuilder gap(@NotNull final Dimens dimens) { return addSpacing(dimens); }
  @NotNull public final ReportBuilder withSpacing(@NotNull final Dimens dimens) { return addSpacing(dimens); }
  /**
   * Both only close the current row and add no blank line, since repeated closes create no row.
   */
  @NotNull public final ReportBuilder addBreak() { return newRow(); }
  @NotNull public final ReportBuilder newLine() { return newRow(); }
  /**
   * Removes every row and component, like clear.
   */
  @NotNull public final ReportBuilder reset() { return clear(); }

  /** Replaces what is shown with the text, one row a line. */
  @NotNull public final ReportBuilder setMessage(@NotNull final String text) { return clear().addLines(text); }
  @NotNull public final ReportBuilder setMessageText(@NotNull final String text) { return setMessage(text); }
  @NotNull public final ReportBuilder clearMessage() { return clear(); }

  @NotNull
  public final ReportBuilder newRow() {
    // Only drops the reference; the closed row stays in rows with its items.
    currentRow = null;
    return this;
  }

  @NotNull
  public final ReportBuilder addVerticalSpace(final double h) {
    // Closes the current row first so that the spacer sits alone in its own row. Being visible,
    // the spacer also brings a row gap on each side.
    newRow();
    // The height comes from Dimens.scaled applied to h, and the spacer's preferred width is zero,
    // so it never widens the report.
    final int lineHeight = Dimens.scaled(1 * h);
    addComponentLine(new JComponent() {
      @Override
      public Dimension getPreferredSize() {
        return new Dimension(0, lineHeight);
      }
    });
    newRow();
    return this;
  }
  @NotNull
  public final ReportBuilder addVerticalSpaceUnit() {
    addVerticalSpace(1);
    return this;
  }
  @NotNull
  public final ReportBuilder clear() {
    // Empties both the row model and the Swing children, so no component stays painted without a
    // row.
    rows.clear();
    currentRow = null;
    removeAll();
    return this;
  }

  /**
   * True when no row has items, visible or not, so a report holding only hidden components does
   * not count as empty here.
   */
  public boolean isEmpty() {
    for (int i = 0; i < rows.size(); i++ ) {
      final ArrayList<Item> row = rows.get(i);
      if (!row.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void doLayout() {
    final Insets insets = getInsets();
    // Rows are stacked from the top inset downward, and ny is the top of the current row.
    int ny = insets.top;
    for (int i = 0; i < rows.size(); i++ ) {
      final ArrayList<Item> row = rows.get(i);

      // The first pass finds the row height as the tallest visible preferred height.
      int h = 0;
      for (int j = 0; j < row.size(); j++ ) {
        final Item item = row.get(j);
        final JComponent component = item.component;
        if (component.isVisible()) {
          final Dimension dim = component.getPreferredSize();
          h = Math.max(h, dim.height);
        }
      }

      int nx = insets.left;
      boolean empty = true;
      for (int j = 0; j < row.size(); j++ ) {
        final Item item = row.get(j);
        final JComponent component = item.component;
        if (component.isVisible()) {
          empty = false;
          final Dimension dim = component.getPreferredSize();
          if (item.stretch) {
            // Each component is centered vertically in its row: with a row 20 high and a label 14
            // high, the label sits 3 pixels below the row top. A stretched component spans from nx
            // to the right inset, but nx still advances only by its preferred width.
            component.setBounds(nx, ny + (h - dim.height) / 2, getWidth() - insets.right - nx, dim.height);
          }
          else {
            component.setBounds(nx, ny + (h - dim.height) / 2, dim.width, dim.height);
          }
          nx += dim.width;
        }
        else {
          // Hidden components get empty bounds so that no stale position remains, and they take no
          // horizontal space.
          component.setBounds(0, 0, 0, 0);
        }
      }
      if (!empty) {
        // A row with no visible component adds neither height nor gap.
        ny += h + rowGap;
      }
    }
  }

  public int getRowGap() {
    return rowGap;
  }
  public void setRowGap(int rowGap) {
    if (rowGap < 0) {
      Checks.assertionFailed();
    }
    this.rowGap = rowGap;
  }

  @Override
  public Dimension getMinimumSize() {
    // Reports the preferred size as the minimum, so the content is never asked to shrink below it.
    return getPreferredSize();
  }
  @Override
  public Dimension getPreferredSize() {
    // Width is the largest per-row sum of preferred widths. Height adds up the row heights plus
    // one gap between each pair of non-empty rows: with rows 20 and 16 high, a gap of 2 and zero
    // insets, the height is 38.
    int w = 0;
    int h = 0;
    int nl = 0;
    for (int i = 0, n = rows.size(); i < n; i++ ) {
      int hh = 0;
      int ww = 0;
      final ArrayList<Item> row = rows.get(i);

      boolean empty = true;
      for (int j = 0; j < row.size(); j++ ) {
        final Item item = row.get(j);
        final JComponent component = item.component;
        if (component.isVisible()) {
          empty = false;
          final Dimension dim = component.getPreferredSize();
          ww += dim.width;
          hh = Math.max(hh, dim.height);
        }
      }

      w = Math.max(ww, w);
      h += hh;
      if (!empty) {
        nl++;
      }
    }
    final Insets insets = getInsets();
    sizeCache.width = w + insets.left + insets.right;
    sizeCache.height = h + Math.max(0, nl - 1) * rowGap + insets.top + insets.bottom;
    return sizeCache;
  }

  @NotNull
  public String getText() {
    final StringBuilder sb = new StringBuilder();
    // Every row, even one whose components add no text, ends with a line break.
    for (int i = 0, n = rows.size(); i < n; i++ ) {
      final ArrayList<Item> row = rows.get(i);

      for (int i1 = 0, j = row.size(); i1 < j; i1++ ) {
        final Item item = row.get(i1);
        final JComponent component = item.component;
        if (Boolean.TRUE.equals(excludedFromCopy.getValueOrDefault(component))) {
          continue;
        }
        // Components of a type not tested below add nothing to their row's text.
        if (component instanceof Row) {
          final Row c = (Row)component;
          sb.append(c.getPlainText());
        }
        else if (component instanceof ReportBuilder) {
          final ReportBuilder c = (ReportBuilder)component;
          // A nested report whose text is "x\ny\n" contributes "x\ny", and the outer row then adds
          // its own break.
          final String t = c.getText();
          // drop the trailing line break of the nested report
          sb.append(t, 0, Math.max(0, t.length() - 1));
        }
        else if (component instanceof ActionButton) {
          final ActionButton c = (ActionButton)component;
          sb.append(c.getText());
        }
        else if (component instanceof JLabel) {
          final JLabel c = (JLabel)component;
          if (c.getText() != null) {
            sb.append(c.getText());
          }
        }
        else if (component instanceof JPanel || component instanceof JScrollPane) {
          // Panels and scroll panes contribute only the text of Row, DataView and nested report
          // components found anywhere beneath them.
          appendText(component, sb);
        }
      }
      sb.append('\n');
    }
    final String r = sb.toString();
    if (r == null) {
      throw new IllegalStateException();
    }
    return r;
  }
  @NotNull
  public JPanel createPanel() {
    return toPanel();
  }

  @NotNull
  public JPanel build() {
    // Gives the same result as toPanel and createPanel, while toWrappedPanel uses wrapCentered
    // instead of wrapFilled.
    return toPanel();
  }

  @NotNull
  public JPanel toPanel() {
    final JPanel r = ComponentUtils.wrapFilled(this);
    if (r == null) {
      throw new IllegalStateException();
    }
    return r;
  }
  @NotNull
  public JPanel toWrappedPanel() {
    final JPanel r = ComponentUtils.wrapCentered(this);
    if (r == null) {
      throw new IllegalStateException();
    }
    return r;
  }

  private void appendText(@NotNull final JComponent component, @NotNull final StringBuilder sb) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (sb == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Walks the children depth first, in child order. A DataView's table is appended in the form
    // tableToText gives, and any other JComponent is only searched for such children, so a JLabel
    // inside a panel contributes nothing.
    for (int i1 = 0, j = component.getComponentCount(); i1 < j; i1++ ) {
      final Component c1 = component.getComponent(i1);
      if (c1 instanceof Row) {
        final Row c = (Row)c1;
        sb.append(c.getPlainText());
      }
      else if (c1 instanceof DataView) {
        final DataView dv = (DataView)c1;
        final String t = SwingUtils.tableToText(dv, true);
        sb.append(t);
      }
      else if (c1 instanceof ReportBuilder) {
        final ReportBuilder report = (ReportBuilder)c1;
        final String t = report.getText();
        // drop the trailing line break of the nested report
        sb.append(t, 0, Math.max(0, t.length() - 1));
      }
      else if (c1 instanceof JComponent) {
        appendText((JComponent)c1, sb);
      }
    }
  }

}

/*
 * Lays out cells in a grid with a fixed number of columns. Cells fill each row left to right, and
 * a new row starts once the last row holds `columns` cells. Each cell stacks a header component
 * over a timeline view, and the grid's minimum and preferred sizes come only from the headers.
 * doLayout gives every column an equal share of the width and every row at least its tallest
 * header, then spreads the leftover pixels so the cells fill the panel. On each layout, every
 * header is shifted right by a value read from the controller.
 */
package com.alvero.ak.chart;

import com.alvero.ui.Dimens;
import com.alvero.util2.Checks;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class RowGridPanel extends JPanel {
  private final @NotNull TimelineController<?> controller;
  /**
   * Rows are kept in insertion order. A row is only created when a cell is added to it, so no row
   * is ever empty.
   */
  private final @NotNull ArrayList<ArrayList<CellPanel>> rows = new ArrayList<ArrayList<CellPanel>>(3);
  private final int columns;
  private int columnGap = Dimens.scaled(1.0);
  private int rowGap = Dimens.scaled(1.0);

  public RowGridPanel(@NotNull TimelineController<?> controller, int columns) {
    super(null);
    this.controller = controller;
    // doLayout sizes its width arrays from `columns`, so it must be positive.
    if (columns <= 0) Checks.assertionFailed();
    this.columns = columns;
  }

  public void addCell(@NotNull TimelineView<?> view, @NotNull JComponent component) {
    // Only views driven by this grid's own controller may be added.
    if (controller != view.getSource()) Checks.assertionFailed();
    ArrayList<CellPanel> row;
    // For example, with two columns the third cell opens a second row and the fourth cell joins
    // it.
    if (rows.isEmpty() || lastRowSize() >= columns) {
      row = new ArrayList<CellPanel>();
      rows.add(row);
    } else {
      row = rows.get(rows.size() - 1);
    }

    CellPanel cell = new CellPanel(component, view);
    row.add(cell);
    add(cell);
  }

  private int lastRowSize() {
    return rows.isEmpty() ? 0 : rows.get(rows.size() - 1).size();
  }

  public int getRowCount() {
    return rows.size();
  }

  public @NotNull List<? extends List<CellPanel>> getRows() {
    return rows;
  }

  @Override
  public Dimension getMinimumSize() {
    Insets insets = getInsets();
    Dimension minimum = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
    int rowCount = rows.size();
    if (rowCount == 0) return minimum;

    // Gaps sit only between rows, so n rows add n-1 gaps. The width is that of the widest row: its
    // cells' minimum widths plus the gaps between them.
    int totalHeight = (rowCount - 1) * getRowGap();
    int maxWidth = 0;
    for (int row = 0; row < rowCount; row++) {
      ArrayList<CellPanel> rowCells = rows.get(row);
      if (rowCells.size() <= 0) Checks.assertionFailed();

      int requiredWidth = (rowCells.size() - 1) * getColumnGap();
      for (CellPanel cell : rowCells) requiredWidth += cell.getMinimumSize().width;
      maxWidth = Math.max(maxWidth, requiredWidth);

      int rowHeight = rowHeight(row);
      totalHeight += rowHeight;
    }

    minimum.width += maxWidth;
    minimum.height += totalHeight;
    return minimum;
  }

  @Override
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /**
   * Adds total/count to every entry and returns what the integer division left over. For example,
   * a total of 10 over 3 entries adds 3 to each and returns 1.
   */
  private static int distribute(int total, int[] ints) {
    int count = ints.length;
    if (count <= 0) Checks.assertionFailed();
    int part = total / count;
    for (int i = 0; i < count; i++) {
      ints[i] += part;
    }

    int rest = total - part * count;
    return rest;
  }

  /**
   * Gives every entry an equal share, and the leading entries take one extra pixel each. For
   * example, 5 over 3 entries adds 2, 2 and 1.
   */
  private static void distributeRemainder(int remainder, int[] ints) {
    int count = ints.length;
    if (count <= 0) Checks.assertionFailed();
    int average = remainder/ count;
    int rest = remainder % count;
    for (int i = 0; i < count; i++) {
      ints[i] += average;
    }

    // Spread what is left over the leading entries
    for (int i = 0; i < rest; i++) {
      ints[i]++;
    }
  }

  private static int sum(int[] ints) {
    int sum = 0;
    for (int app : ints) {
      sum += app;
    }
    return sum;
  }

  @Override
  public void doLayout() {
    // Take 3 columns, a gap of 1, a width of 100 and no insets. The padding becomes 1 and 1, and
    // the remaining 98 give each column 32 with 2 left over. Those 2 widen the padding to 2 and 2,
    // so the cells fill all 100 pixels. With a single column there is no padding, and the leftover
    // pixels stay unused.
    int[] columnWidths = new int[columns];
    Insets insets = getInsets();
    int[] columnPadding = new int[columns - 1];
    if (columnPadding.length > 0) {
      distribute(getColumnGap() * columnPadding.length, columnPadding);
    }

    int remainder = distribute(Math.max(getWidth() - sum(columnPadding) - insets.left - insets.right, 0), columnWidths);
    if (columnPadding.length > 0) {
      distributeRemainder(remainder, columnPadding);
    }

    int rowCount= getRowCount();
    if (rowCount == 0) return;

    int[] rowHeights = new int[rowCount];
    for (int row = 0; row < rowCount; row++) {
      rowHeights[row] = rowHeight(row);
    }

    int[] rowPadding = new int[rowCount - 1];
    if (rowPadding.length > 0) {
      distribute(getRowGap() * rowPadding.length, rowPadding);
    }

    // Spare height goes to the rows and never to the row gaps. If the panel is too short, the rows
    // keep their minimum heights instead of shrinking.
    distributeRemainder(Math.max(getHeight() - sum(rowPadding) - sum(rowHeights) - insets.top - insets.bottom, 0), rowHeights);

    int y = insets.top;
    for (int i = 0; i < rowCount; i++) {
      if (i > 0) {
        y += rowPadding[i - 1];
      }

      ArrayList<CellPanel> rowCells = rows.get(i);
      int rowWidth = insets.left;
      // Cells take column widths by position, so a short last row leaves its trailing columns
      // empty.
      for (int j = 0, count = rowCells.size(); j < count; j++) {
        if (j > 0) {
          rowWidth += columnPadding[j - 1];
        }

        CellPanel cell = rowCells.get(j);
        // The offset is re-read on every layout, so revalidation started by the controller moves
        // the headers.
        cell.offset = controller.getRelayoutCount();
        cell.setBounds(rowWidth, y, columnWidths[j], rowHeights[i]);
        rowWidth += columnWidths[j];
      }
      y += rowHeights[i];
    }
  }

  private int rowHeight(int row) {
    int rowHeight = 0;
    for (CellPanel cell : rows.get(row)) {
      rowHeight = Math.max(cell.getMinimumSize().height, rowHeight);
    }
    return rowHeight;
  }

  public int getColumnGap() {
    return columnGap;
  }

  public void setColumnGap(int columnGap) {
    this.columnGap = columnGap;
  }

  public int getRowGap() {
    return rowGap;
  }

  public void setRowGap(int rowGap) {
    this.rowGap = rowGap;
  }

  /**
   * The header keeps its preferred height and is indented by `offset`, losing the same amount of
   * width. The content takes the full width below it.
   */
  public static final class CellPanel extends JPanel {
    private final @NotNull JComponent header;
    private final @NotNull JComponent content;
    private int offset;

    public CellPanel(@NotNull JComponent header, @NotNull JComponent content) {
      super(null);
      this.header = header;
      this.content = content;
      add(header);
      add(content);
    }

    @NotNull
    public JComponent getHeaderComponent() {
      return header;
    }

    @NotNull
    public JComponent getContentComponent() {
      return content;
    }

    /**
     * Both sizes are the header's preferred size, so the content never enlarges a cell; it only
     * fills the space the grid hands it.
     */
    @Override
    public Dimension getMinimumSize() {
      return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
      return header.getPreferredSize();
    }

    @Override
    public void doLayout() {
      Dimension headerSize = header.getPreferredSize();
      int width = getWidth();
      int height = getHeight();
      int headerHeight = headerSize.height;
      header.setBounds(offset, 0, width - offset, headerHeight);
      content.setBounds(0, headerHeight, width, height - headerHeight);
    }
  }
}

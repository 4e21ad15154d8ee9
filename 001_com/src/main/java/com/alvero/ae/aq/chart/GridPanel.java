/*
 * Arranges title/panel cells in a grid with a fixed column count, filled row by row. addCell
 * appends to the last row until it holds columnCount cells, then opens a new row. doLayout gives
 * every column an equal share of the inner width and pushes leftover pixels into the gaps. It
 * gives each row its tallest cell's height plus an even share of spare height, and each title is
 * then indented by the shared model's getMaxWidth.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.DpiScale;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import static com.alvero.annotations.Preconditions2.requireNonEmpty;
import static com.alvero.annotations.Preconditions2.requirePositive;
import static com.alvero.annotations.Preconditions2.requireTrue;
import static java.lang.Math.max;

public final class GridPanel extends JPanel {
  /**
   * Every added panel must use this very instance, which addCell checks by identity.
   */
  @NotNull private final TimelineSynchronizer<?> model;
  @NotNull private final ArrayList<ArrayList<CellPanel>> rows = new ArrayList<>(3);
  private final int columnCount;
  private int horizontalGap = DpiScale.scaleToCellWidth(1.0);
  private int verticalGap = DpiScale.scaleToCellWidth(1.0);

  public GridPanel(@NotNull TimelineSynchronizer<?> model, int columnCount) {
    super(null);//cells are positioned manually in doLayout
    this.model = model;
    this.columnCount = Preconditions2.requirePositive(columnCount);
  }

  public void addCell(@NotNull TimelinePanel<?> panel,
                      @NotNull JComponent title) {
    requireTrue(model == panel.getDataModel());
    ArrayList<CellPanel> row;
    // With columnCount 2, the third cell opens a second row.
    if (rows.isEmpty() || lastRowSize() >= columnCount) {
      row = new ArrayList<>();
      rows.add(row);
    } else {
      row = rows.getLast();
    }
    CellPanel cell = new CellPanel(title, panel);
    row.add(cell);
    add(cell);
  }

  private int lastRowSize() {
    return rows.isEmpty() ? 0 : rows.getLast().size();
  }

  public int getRowCount() {
    return rows.size();
  }

  public @NotNull List<? extends List<CellPanel>> getRows() {
    return rows;
  }

  @Override
  public Dimension getMinimumSize() {
    // Width is the widest row's cell minimum widths plus the gaps between them, height is the row
    // heights plus the gaps between rows, and both include the insets.
    Insets insets = getInsets();
    //noinspection SuspiciousNameCombination
    Dimension result = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
    int rowsCount = rows.size();
    if (rowsCount == 0) return result;
    int maxRowWidth = 0;
    int rowsHeight = (rowsCount - 1) * getVerticalGap();
    for (int y = 0; y < rowsCount; y++) {
      // Holds for rows built by addCell, which creates each row together with its first cell.
      ArrayList<CellPanel> row = requireNonEmpty(rows.get(y));
      int size = (row.size() - 1) * getHorizontalGap();
      for (CellPanel cell : row) size += cell.getMinimumSize().width;
      maxRowWidth = max(maxRowWidth, size);
      rowsHeight += rowHeight(y);
    }
    result.width += maxRowWidth;
    result.height += rowsHeight;
    return result;
  }

  @Override
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /**
   * Adds the truncated quotient to each entry and returns the rest: 10 over 3 adds 3 to each and
   * returns 1.
   */
  private static int spreadEvenly(int difference, int[] sizes) {
    int count = requirePositive(sizes.length);
    int itemDiff = difference / count;
    for (int i = 0; i < count; i++) {
      sizes[i] += itemDiff;
    }
    return difference - itemDiff * count;
  }

  /**
   * Also hands the remainder out as +1 to the leading entries: 10 over 3 adds 4, 3, 3.
   */
  private static void distributeEvenly(int difference, int[] sizes) {
    int count = requirePositive(sizes.length);
    int itemDiff = difference / count;
    int insignificantDiff = difference % count;
    for (int i = 0; i < count; i++) {
      sizes[i] += itemDiff;
    }

    for (int i = 0; i < insignificantDiff; i++) {
      sizes[i] += 1;
    }
  }

  private static int sum(int[] sizes) {
    int result = 0;
    for (int size : sizes) result += size;
    return result;
  }

  @Override
  public void doLayout() {
    int[] minColWidths = new int[columnCount];
    Insets insets = getInsets();
    int[] horizontalGaps = new int[columnCount-1];

    // Skipped with one column, where the empty array would fail requirePositive; otherwise each
    // gap becomes exactly getHorizontalGap.
    if (horizontalGaps.length > 0) {
      int total = horizontalGaps.length * getHorizontalGap();
      spreadEvenly(total, horizontalGaps);
    }

    {
      // Columns are equal whatever their content. Example: width 305, no insets, 3 columns, gap 2:
      // gaps are [2,2], available width is 301, columns get 100 each, and the leftover 1 widens
      // the first gap to 3.
      int availableWidth =
        max(getWidth() - sum(horizontalGaps) - insets.left - insets.right, 0);
      int remainder = spreadEvenly(availableWidth, minColWidths);
      if (horizontalGaps.length > 0) distributeEvenly(remainder, horizontalGaps);
    }
    //calculate vertical sizes
    int rowCount = getRowCount();
    if (rowCount == 0) return;
    int[] minRowHeights = new int[rowCount];
    for (int y = 0; y < rowCount; y++) {
      minRowHeights[y] = rowHeight(y);
    }

    int[] verticalGaps = new int[rowCount-1];
    if (verticalGaps.length > 0) {
      int total = verticalGaps.length * getVerticalGap();
      spreadEvenly(total, verticalGaps);
    }

    {
      // Rows never shrink below their tallest cell; only the surplus is shared. Example: height
      // 200, rows 50 and 60, gap 2: the surplus of 88 gives rows of 94 and 104.
      int preferredVerticalSize =
        max(getHeight() - sum(verticalGaps) - sum(minRowHeights) - insets.top - insets.bottom, 0);
      distributeEvenly(preferredVerticalSize, minRowHeights);
    }

    //layout cells
    int y = insets.top;
    for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      if (rowIndex > 0) y += verticalGaps[rowIndex - 1];

      ArrayList<CellPanel> row = rows.get(rowIndex);
      int x = insets.left;
      // A short last row leaves its trailing columns empty.
      int colCount = row.size();
      for (int colIndex = 0; colIndex < colCount; colIndex++) {
        if (colIndex > 0) x += horizontalGaps[colIndex - 1];

        CellPanel cell = row.get(colIndex);
        // Assigned before setBounds so the cell's next layout uses it.
        cell.offset = model.getMaxWidth();
        cell.setBounds(x, y, minColWidths[colIndex], minRowHeights[rowIndex]);
        x += minColWidths[colIndex];
      }
      y += minRowHeights[rowIndex];
    }
  }

  private int rowHeight(int y) {
    int result = 0;
    for (CellPanel cell : rows.get(y)) result = max(cell.getMinimumSize().height, result);
    return result;
  }

  /**
   * Stacks a primary component over a secondary one. Only the primary's preferred size counts as
   * the cell's size, so the secondary gets whatever height the grid adds.
   */
  public static final class CellPanel extends JPanel {
    @NotNull private final JComponent primary;//shown on top
    @NotNull private final JComponent secondary;//shown below
    private int offset;

    public CellPanel(@NotNull JComponent primary, @NotNull JComponent secondary) {
      super(null);
      this.primary = primary;
      this.secondary = secondary;
      add(primary);
      add(secondary);
    }

    public @NotNull JComponent getPrimary() {
      return primary;
    }

    public @NotNull JComponent getSecondary() {
      return secondary;
    }

    @Override
    public Dimension getMinimumSize() {
      return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
      return primary.getPreferredSize();
    }

    @Override
    public void doLayout() {
      Dimension primaryPreferredSize = primary.getPreferredSize();
      int width = getWidth();
      int height = getHeight();
      // w1 holds the primary's preferred height; the primary is indented by offset, and the
      // secondary fills the full width below it.
      int w1 = primaryPreferredSize.height;
      primary.setBounds(offset, 0, width - offset, w1);
      secondary.setBounds(0, w1 , width, height - w1);
    }
  }

  public int getHorizontalGap() {
    return horizontalGap;
  }

  /**
   * Takes effect at the next size query or doLayout.
   */
  public void setHorizontalGap(int horizontalGap) {
    this.horizontalGap = horizontalGap;
  }

  public int getVerticalGap() {
    return verticalGap;
  }

  public void setVerticalGap(int verticalGap) {
    this.verticalGap = verticalGap;
  }
}

/*
 * Builds GridBagLayout panels by moving a row-and-column cursor over a grid. Each add method makes
 * a GridCell at the cursor, attaches the component, records it in order and advances the cursor,
 * wrapping to a new row once the column count is reached. Row methods close the current row, span
 * every column, then close the row again. Nothing reaches a container until addTo, or createPanel
 * and its aliases, adds every recorded cell with the cell as its constraints. GridCell is a
 * chainable GridBagConstraints, and most public names in this file are aliases for a small set of
 * methods.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * @see java.awt.GridBagConstraints
 */
public final class GridBuilder {
  /**
   * Cells in the order added; addTo adds their components in this order, and each cell doubles as
   * its component's constraints.
   */
  @NotNull
  private final ArrayList<GridCell> cells = new ArrayList<GridCell>();

  /**
   * The cursor: the next cell goes at (column, row). column counts the cells placed in the current
   * row; row grows only through nextRow or addVerticalSpacer.
   */
  private int row, column;

  /**
   * Applied to the target container by addTo when non-null; null leaves the container's border
   * unchanged.
   */
  @Nullable2
  private Border border;

  private final int columnCount;
  /**
   * The left inset given to each cell whose gridx is above 0, i.e. the gap between columns.
   */
  private final int indent;

  /**
   * One column and no indent, so each added cell fills its row and the next add wraps.
   */
  public GridBuilder() {
    this(1, 0);
  }

  public GridBuilder(int cols) {
    this(cols, 0);
  }

  /**
   * cols is stored unchecked; it sets both the wrap point and the span of row methods.
   */
  public GridBuilder(int cols, int indent) {
    this.columnCount = cols;
    this.indent = indent;
  }

  public int size() {
    return cells.size();
  }

  public void setBorder(@Nullable2 Border border) {
    this.border = border;
  }

  /**
   * Does nothing on an empty row, so repeated calls, or a call right after a wrap, never leave
   * blank rows.
   */
  public void nextRow() {
    if (column != 0) {
      column = 0;
      row++;
    }
  }

  /**
   * Leaves one position empty, wrapping to the next row if that fills the current row.
   */
  public void nextColumn() {
    // Example: with 3 columns and column at 2, column becomes 3 and the cursor moves to column 0
    // of the next row.
    column++;
    if (column >= columnCount) {
      nextRow();
    }
  }

  @NotNull
  public JPanel createPanel() {
    // Each call makes a new panel from the cells recorded so far.
    JPanel panel = new JPanel(new GridBagLayout());
    addTo(panel);
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return panel;
  }

  @NotNull
  public JPanel build() {
    return createPanel();
  }

  @NotNull
  public JPanel createOpaquePanel() {
    // Non-opaque so the parent's background shows through.
    JPanel panel = createPanel();
    panel.setOpaque(false);
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return panel;
  }

  public void applyTo(@NotNull JComponent container) {
    addTo(container);
  }

  public void addTo(@NotNull JComponent container) {
    // The container must already use GridBagLayout, because the cells are passed as
    // GridBagConstraints; requireInstance rejects any other layout.
    Preconditions.requireInstance(container.getLayout(), GridBagLayout.class);
    for (GridCell cell : cells) {
      // The cell object itself is the constraint for its component.
      container.add(cell.component, cell);
    }
    if (border != null) {
      container.setBorder(border);
    }
  }

  /**
   * The cell has already taken its column from the cursor, so this only attaches and records it,
   * applies the indent and wraps if the row is now full.
   */
  private void addCell(@NotNull JComponent component, @NotNull GridCell cell) {
    cell.component = component;
    cells.add(cell);

    // Column 0 keeps a zero left inset. A later setLeft on the returned cell replaces the indent,
    // because it runs after this.
    if (cell.gridx > 0) {
      cell.insets.left = indent;
    }
    // Example: with 2 columns, the second cell is made at column 1 and leaves column at 2, so the
    // next cell starts at column 0 of row + 1.
    if (column >= columnCount) {
      nextRow();
    }
  }

  @NotNull
  private GridCell newFillCell() {
    // Weight 1 on both axes with fill BOTH: the cell takes a share of the spare width and height
    // and stretches its component over it.
    return new GridCell(column++, row, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
  }

  @NotNull
  private GridCell newHorizontalCell() {
    // weightx 1, weighty 0, fill HORIZONTAL: the component widens with the panel, keeps its height
    // and is anchored west.
    return new GridCell(column++, row, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
  }

  @NotNull
  private GridCell newCell() {
    // Zero weights and no fill: the component keeps its preferred size at the cell's west edge.
    return new GridCell(column++, row, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
  }

  public GridCell addFiller() {
    // weightx 1 on an empty label with no fill takes up spare width, so the cells before it stay
    // packed to the left.
    GridCell cell = new GridCell(column++, row, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
    addCell(new JLabel(), cell);
    return cell;
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // Basic routine

  @NotNull
  public GridCell add(@NotNull JComponent component) {
    return addComponent(component);
  }

  @NotNull
  public GridCell cell(@NotNull JComponent component) {
    return addComponent(component);
  }

  @NotNull
  public GridCell addComponent(@NotNull JComponent component) {
    final GridCell cell = newCell();
    addCell(component, cell);
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  @NotNull
  public GridCell addText(@NotNull String text) {
    // The label from SwingUtils.createLabel is placed like any other compact cell.
    GridCell cell = addComponent(SwingUtils.createLabel(text));
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // Horizontal growth

  @NotNull
  public GridCell addRow(@NotNull JComponent component) {
    // The first nextRow ends a partly filled row, spanning columnCount puts the component alone on
    // its row, and the second nextRow sends the next add to a new row. E.g. with 2 columns after
    // one cell, the component sits on row r + 1 and the next cell on row r + 2.
    nextRow();
    final GridCell cell = newCell().setGridWidth(columnCount);
    addCell(component, cell);
    // With one column, addCell has already wrapped, so this call finds column at 0 and does
    // nothing.
    nextRow();
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  @NotNull
  public GridCell addRowText(@NotNull String text) {
    GridCell cell = addRow(SwingUtils.createLabel(text));
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  @NotNull
  public GridCell addStretched(@NotNull JComponent component) {
    GridCell cell = newHorizontalCell();
    addCell(component, cell);
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  @NotNull
  public GridCell addStretchedText(@NotNull String text) {
    GridCell cell = addStretched(SwingUtils.createLabel(text));
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  @NotNull
  public GridCell addStretchedRow(@NotNull JComponent component) {
    nextRow();
    // Closes rows the same way as addRow, but the component widens with the panel.
    GridCell cell = newHorizontalCell().setGridWidth(columnCount);
    addCell(component, cell);
    nextRow();
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // Fill

  @NotNull
  public GridCell addFilled(@NotNull JComponent component) {
    GridCell cell = newFillCell();
    addCell(component, cell);
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  @NotNull
  public GridCell addFilling(@NotNull JComponent component) {
    return addFilled(component);
  }

  @NotNull
  public GridCell addFilledRow(@NotNull JComponent component) {
    nextRow();
    // Like addStretchedRow, but the cell also takes a share of the spare height.
    GridCell cell = newFillCell().setGridWidth(columnCount);
    addCell(component, cell);
    nextRow();
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // Other

  public GridCell addVerticalSpacer() {
    nextRow();
    // gridy takes the current row and row is advanced directly, with column left at 0. weighty 1
    // gives this empty label the spare height, apart from any share that fill cells with weighty
    // take.
    GridCell cell = new GridCell(0, row++, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
    addCell(new JLabel(), cell.setGridWidth(columnCount));
    return cell;
  }

  public GridCell addEmptyRow() {
    nextRow();
    GridCell cell = newCell();
    // The label holds one space, so the blank row is one text line high.
    addCell(new JLabel(" "), cell.setGridWidth(columnCount));
    nextRow();
    return cell;
  }

  public void addThinSeparator() {
    nextRow();
    //noinspection serial
    addCell(new JLabel(" ") {
              @Override
              public void updateUI() {
                super.updateUI();
                // updateUI runs when the JLabel is constructed and again on each look-and-feel
                // change, so the half-height size follows the current font. The width of 1 never
                // widens a column.
                final Dimension d = getPreferredSize();
                setPreferredSize(new Dimension(1, d.height / 2));
              }
            },
            newCell().setGridWidth(columnCount));
    nextRow();
  }

  public boolean hasVerticalWeight() {
    // Scans every recorded cell; fill cells and vertical spacers carry weighty 1.
    for (GridCell cell : cells) {
      if (cell.weighty > 0.0) {
        return true;
      }
    }
    return false;
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // The names other callers give the methods above

  @NotNull public GridCell addCell(@NotNull JComponent component) { return addComponent(component); }
  @NotNull public GridCell addLabel(@NotNull String text) { return addText(text); }
  @NotNull public GridCell addLabel(@NotNull JComponent label) { return addComponent(label); }
  @NotNull public GridCell addField(@NotNull JComponent field) { return addComponent(field); }
  @NotNull public GridCell addCompact(@NotNull JComponent component) { return addComponent(component); }
  @NotNull public GridCell addNarrow(@NotNull JComponent component) { return addComponent(component); }
  @NotNull public GridCell addButton(@NotNull JComponent button) { return addComponent(button); }
  /**
   * Starts a new row but does not span it: the title takes column 0 and the next add sits beside
   * it.
   */
  @NotNull public GridCell addTitle(@NotNull String text) { nextRow(); return addText(text); }
  @NotNull public GridCell startRow(@NotNull String text) { return addTitle(text); }
  /**
   * Unlike the String form, this spans the whole row and closes it.
   */
  @NotNull public GridCell addTitle(@NotNull JComponent title) { return addRow(title); }
  @NotNull public GridCell addHeader(@NotNull JComponent header) { return addRow(header); }
  @NotNull public GridCell addHint(@NotNull JComponent hint) { return addRow(hint); }
  @NotNull public GridCell addNarrowRow(@NotNull JComponent component) { return addRow(component); }
  @NotNull public GridCell row(@NotNull JComponent component) { return addRow(component); }
  @NotNull public GridCell addTop(@NotNull JComponent component) { return addRow(component); }
  @NotNull public GridCell addPanel(@NotNull JComponent component) { return addRow(component); }
  @NotNull public GridCell addSeparator(@NotNull JComponent separator) { return addRow(separator); }
  @NotNull public GridCell addPadding(@NotNull JComponent padding) { return addRow(padding); }
  @NotNull public GridCell addNote(@NotNull String text) { return addRowText(text); }
  @NotNull public GridCell addWide(@NotNull JComponent component) { return addStretchedRow(component); }
  @NotNull public GridCell addFull(@NotNull JComponent component) { return addStretchedRow(component); }
  @NotNull public GridCell addSpanning(@NotNull JComponent component) { return addStretchedRow(component); }
  @NotNull public GridCell addFill(@NotNull JComponent component) { return addFilledRow(component); }
  /**
   * Stretches horizontally, then closes the row, so the next add starts at column 0.
   */
  @NotNull public GridCell addLast(@NotNull JComponent component) { GridCell cell = addStretched(component); nextRow(); return cell; }
  @NotNull public GridCell addGlue() { return addFiller(); }
  @NotNull public GridCell addHorizontalFiller() { return addFiller(); }
  @NotNull public GridCell addVerticalFiller() { return addVerticalSpacer(); }
  @NotNull public GridCell addBlankRow() { return addEmptyRow(); }
  @NotNull public GridCell addBottom(@NotNull JComponent component) { return addFilledRow(component); }
  @NotNull public GridCell addExpanded(@NotNull JComponent component) { return addFilledRow(component); }
  @NotNull public GridCell addTrailingLabel(@NotNull String text) { return addText(text); }
  /** The rest of the height goes to an empty last row, so the rows above keep their place. */
  public void finish() { addVerticalSpacer(); }
  public void fillRemaining() { addVerticalSpacer(); }
  public void layoutColumns() { addVerticalSpacer(); }
  /** A group of rows starts and ends on a row of its own. */
  public void beginGroup() { nextRow(); }
  public void endGroup() { nextRow(); }
  /**
   * Example: after three cells in 2 columns, row is 1 and column is 1, giving 2 rows.
   */
  public int rowCount() { return getRowCount(); }
  @NotNull public JPanel toPanel() { return createPanel(); }
  /**
   * Adds a thin separator row, unlike addSeparator(JComponent), which adds the given component as
   * a row.
   */
  public void addSeparator() { addThinSeparator(); }
  public void addGap() { addThinSeparator(); }
  public void endRow() { nextRow(); }
  public void endSection() { nextRow(); }
  public void newRow() { nextRow(); }
  public void nextLine() { nextRow(); }
  /** A wrapped text over the whole row width. */
  @NotNull public GridCell addWrappedText(@NotNull WrappedText text) { return addStretchedRow(text); }
  /** A component over the whole row that takes the free space, as addFilledRow. */
  @NotNull public GridCell addWideComponent(@NotNull JComponent component) { return addFilledRow(component); }
  @NotNull public JPanel createComponent() { return createPanel(); }
  /** Rows started so far, the current one included when it has cells. */
  public int getRowCount() { return column != 0 ? row + 1 : row; }
  @NotNull public JPanel getPanel() { return createPanel(); }
  @NotNull public JPanel buildPanel() { return createPanel(); }
  @NotNull public JPanel buildCompact() { return createPanel(); }
  @NotNull public JPanel layout() { return createPanel(); }
  @NotNull public JPanel getComponent() { return createPanel(); }
  @NotNull public JPanel buildOpaque() { return createOpaquePanel(); }
  public void layoutInto(@NotNull JComponent container) { addTo(container); }
  public void build(@NotNull JComponent container) { addTo(container); }
  public void installInto(@NotNull JComponent container) { addTo(container); }
  public void buildInto(@NotNull JComponent container) { addTo(container); }
  public void install(@NotNull JComponent container) { addTo(container); }
  public void fillPanel(@NotNull JComponent container) { addTo(container); }

  //////////////////////////////////////////////////////////////////////////////////////
  // Grid cell setters

  public static final class GridCell extends GridBagConstraints {
    /**
     * Set by addCell before the cell is returned, so builder-made cells always have it; the width
     * methods below use it.
     */
    public JComponent component;

    GridCell(int gridx, int gridy, double weightx, double weighty, int anchor, int fill) {
      // Each cell is 1 by 1 with no internal padding and gets its own Insets, so changing one
      // cell's insets never touches another's.
      super(gridx, gridy, 1, 1, weightx, weighty, anchor, fill, new Insets(0, 0, 0, 0), 0, 0);
    }

    @NotNull
    public GridCell withAnchor(@NotNull Anchor anchor) {
      // Anchor.getCode supplies the GridBagConstraints anchor constant.
      GridCell cell = setAnchor(anchor.getCode());
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    /**
     * The horizontal weight: cells of weight 1 share the spare width.
     */
    @NotNull
    public GridCell setWeight(int weight) {
      return setWeightX(weight);
    }

    /**
     * The same gap on all four sides, like padTop on one side.
     */
    @NotNull
    public GridCell setPadding(int value) {
      return setPadding(value, value);
    }

    /**
     * Takes a raw GridBagConstraints constant such as EAST, stored as given.
     */
    public GridCell setAnchor(int anchor) {
      this.anchor = anchor;
      return this;
    }

    @NotNull
    public GridCell withFill(Fill fill) {
      this.fill = fill.getValue();
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setGridX(int x) {
      this.gridx = x;
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setGridY(int y) {
      this.gridy = y;
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setGridWidth(int gridwidth) {
      this.gridwidth = gridwidth;
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setGridHeight(int gridheight) {
      this.gridheight = gridheight;
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell gridWidth(int gridwidth) {
      return setGridWidth(gridwidth);
    }

    @NotNull
    public GridCell gridHeight(int gridheight) {
      return setGridHeight(gridheight);
    }

    @NotNull
    public GridCell setWeightX(int weightx) {
      // The int weight is widened to double, so these setters only give whole-number weights.
      this.weightx = weightx;
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setWeightY(int weighty) {
      this.weighty = weighty;
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell insetTop(int value) {
      return setTop(value);
    }

    @NotNull
    public GridCell topInset(int value) {
      return setTop(value);
    }

    @NotNull
    public GridCell topGap(int value) {
      return setTop(value);
    }

    @NotNull
    public GridCell top(int value) {
      return setTop(value);
    }

    @NotNull
    public GridCell padTop(int value) {
      return setTop(value);
    }

    @NotNull
    public GridCell setTopGap(int value) {
      return setTop(value);
    }

    @NotNull
    public GridCell setTopInset(int value) {
      return setTop(value);
    }

    @NotNull
    public GridCell insetBottom(int value) {
      return setBottom(value);
    }

    @NotNull
    public GridCell bottomGap(int value) {
      return setBottom(value);
    }

    @NotNull
    public GridCell padBottom(int value) {
      return setBottom(value);
    }

    @NotNull
    public GridCell bottomInset(int value) {
      return setBottom(value);
    }

    @NotNull
    public GridCell bottom(int value) {
      return setBottom(value);
    }

    @NotNull
    public GridCell setBottomInset(int value) {
      return setBottom(value);
    }

    @NotNull
    public GridCell insetLeft(int value) {
      return setLeft(value);
    }

    @NotNull
    public GridCell leftInset(int value) {
      return setLeft(value);
    }

    @NotNull
    public GridCell padLeft(int value) {
      return setLeft(value);
    }

    @NotNull
    public GridCell leftGap(int value) {
      return setLeft(value);
    }

    @NotNull
    public GridCell leftIndent(int value) {
      return setLeft(value);
    }

    @NotNull
    public GridCell left(int value) {
      return setLeft(value);
    }

    @NotNull
    public GridCell setLeftGap(int value) {
      return setLeft(value);
    }

    @NotNull
    public GridCell insetRight(int value) {
      return setRight(value);
    }

    @NotNull
    public GridCell padRight(int value) {
      return setRight(value);
    }

    @NotNull
    public GridCell rightInset(int value) {
      return setRight(value);
    }

    @NotNull
    public GridCell setRightInset(int value) {
      return setRight(value);
    }

    @NotNull
    public GridCell weightX(int value) {
      return setWeightX(value);
    }

    @NotNull
    public GridCell weightY(int value) {
      return setWeightY(value);
    }

    @NotNull
    public GridCell anchor(@NotNull Anchor anchor) {
      return withAnchor(anchor);
    }

    @NotNull
    public GridCell fill(Fill fill) {
      return withFill(fill);
    }

    @NotNull
    public GridCell withTopGap(int top) {
      return setTop(top);
    }

    @NotNull
    public GridCell withLeftGap(int left) {
      return setLeft(left);
    }

    @NotNull
    public GridCell withBottomGap(int bottom) {
      return setBottom(bottom);
    }

    @NotNull
    public GridCell withRightGap(int right) {
      return setRight(right);
    }

    @NotNull
    public GridCell rightGap(int right) {
      return withRightGap(right);
    }

    @NotNull
    public GridCell setTop(int top) {
      // requireNonNegative rejects a negative inset before the field is changed; the same holds
      // for the other three sides.
      insets.top = Preconditions.requireNonNegative(top);
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setLeft(int left) {
      insets.left = Preconditions.requireNonNegative(left);
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setBottom(int bottom) {
      insets.bottom = Preconditions.requireNonNegative(bottom);
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setRight(int right) {
      insets.right = Preconditions.requireNonNegative(right);
      GridCell cell = this;
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    @NotNull
    public GridCell setPadding(int y, int x) {
      // Example: setPadding(4, 8) sets top and bottom to 4 and left and right to 8;
      // setPadding(int) passes the same value for both.
      GridCell cell = setTop(y).setLeft(x).setBottom(y).setRight(x);
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    /**
     * These gap names set only the bottom inset, the space below the cell.
     */
    @NotNull public GridCell setGap(int gap) { return setBottom(gap); }
    @NotNull public GridCell gap(int gap) { return setBottom(gap); }
    @NotNull public GridCell withGap(int gap) { return setBottom(gap); }
    @NotNull public GridCell setSpacing(int gap) { return setBottom(gap); }
    /**
     * These span names set gridwidth, the columns counted from gridx, which is the same field the
     * row methods set to columnCount.
     */
    @NotNull public GridCell span(int columns) { return setGridWidth(columns); }
    @NotNull public GridCell setSpan(int columns) { return setGridWidth(columns); }
    @NotNull public GridCell colSpan(int columns) { return setGridWidth(columns); }
    @NotNull public GridCell withSpan(int columns) { return setGridWidth(columns); }
    @NotNull public GridCell setColumnSpan(int columns) { return setGridWidth(columns); }
    @NotNull public GridCell rowSpan(int rows) { return setGridHeight(rows); }
    @NotNull public GridCell setFill(Fill fill) { return withFill(fill); }
    @NotNull public GridCell paddingTop(int value) { return setTop(value); }
    @NotNull public GridCell setVerticalGap(int value) { return setTop(value); }
    @NotNull public GridCell right(int value) { return setRight(value); }
    @NotNull public GridCell withTrailingGap(int value) { return setRight(value); }
    @NotNull public GridCell indent(int value) { return setLeft(value); }
    @NotNull public GridCell setIndent(int value) { return setLeft(value); }
    @NotNull public GridCell setHorizontalGap(int value) { return setLeft(value); }
    @NotNull public GridCell setColumnGap(int value) { return setLeft(value); }
    @NotNull public GridCell withLeadingGap(int value) { return setLeft(value); }
    @NotNull public GridCell gapLeft(int value) { return setLeft(value); }
    @NotNull public GridCell setPadLeft(int value) { return setLeft(value); }
    @NotNull public GridCell paddingLeft(int value) { return setLeft(value); }
    @NotNull public GridCell paddingBottom(int value) { return setBottom(value); }
    @NotNull public GridCell setPadTop(int value) { return setTop(value); }
    @NotNull public GridCell setColumns(int columns) { return setGridWidth(columns); }
    /**
     * Position maps to an anchor constant through getCode, just as Anchor does.
     */
    @NotNull public GridCell setPosition(@NotNull Position position) { return setAnchor(position.getCode()); }
    @NotNull public GridCell setAnchor(@NotNull Anchor anchor) { return withAnchor(anchor); }
    @NotNull public GridCell gridAnchor(int anchor) { return setAnchor(anchor); }
    @NotNull public GridCell setMarginTop(int value) { return setTop(value); }
    @NotNull public GridCell setMarginLeft(int value) { return setLeft(value); }
    @NotNull public GridCell setMarginBottom(int value) { return setBottom(value); }
    @NotNull public GridCell setMarginRight(int value) { return setRight(value); }
    @NotNull public GridCell anchor(@NotNull Position position) { return setPosition(position); }
    @NotNull public GridCell setRowGap(int value) { return setTop(value); }
    @NotNull public GridCell setLeftInset(int value) { return setLeft(value); }
    @NotNull public GridCell setPadBottom(int value) { return setBottom(value); }
    @NotNull public GridCell setBottomGap(int value) { return setBottom(value); }
    @NotNull public GridCell gridY(int y) { return setGridY(y); }
    @NotNull public GridCell column(int x) { return setGridX(x); }
    @NotNull public GridCell paddingRight(int value) { return setRight(value); }
    @NotNull public GridCell setPadRight(int value) { return setRight(value); }
    /** The columns the cell spans, as SparkTreePanel's twin toolbar and separator cells set with setSpan (ThreadStatesPanel). */
    @NotNull public GridCell weight(int columns) { return setGridWidth(columns); }
    @NotNull public GridCell setRowSpan(int rows) { return setGridHeight(rows); }
    @NotNull public GridCell gapBefore(int value) { return setTop(value); }
    @NotNull public GridCell gapAfter(int value) { return setBottom(value); }
    /** The space after the cell (right of a label, below a field), as the callers' values read. */
    @NotNull public GridCell setWidth(int value) { return setRight(value); }
    /**
     * Unlike setWidth above, this sets the bottom inset.
     */
    @NotNull public GridCell withWidth(int value) { return setBottom(value); }
    @NotNull public GridCell minWidth(int width) { return withMinWidth(width); }

    /** Sizes of the cell's component: the given width, the height it asks for now. */
    @NotNull
    public GridCell withMinWidth(int width) {
      // The component's current minimum height is kept and only the width is replaced.
      component.setMinimumSize(new java.awt.Dimension(width, component.getMinimumSize().height));
      return this;
    }

    @NotNull
    public GridCell withPrefWidth(int width) {
      // The height is read now, so later font changes leave this preferred height as it is.
      component.setPreferredSize(new java.awt.Dimension(width, component.getPreferredSize().height));
      return this;
    }

    @NotNull
    public GridCell withMaxWidth(int width) {
      component.setMaximumSize(new java.awt.Dimension(width, component.getMaximumSize().height));
      return this;
    }
  }
}

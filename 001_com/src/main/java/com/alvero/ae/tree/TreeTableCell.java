package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders a table cell by painting a shared JTree, shifted so that only the row for that cell
 * shows. getTableCellRendererComponent stores the element, selection, row, search matcher and
 * hover value in cellData and measures the tree. paint fills the background outside the tree, then
 * shifts the graphics so the tree's row lines up with the cell. ElementTreeCellRenderer passes
 * each tree node to the column's CellRenderer. It reuses cellData for the cell's own element and a
 * spare context for any other node.
 */
final class TreeTableCell<T> extends AbstractCellRenderer<T> {
  @NotNull
  private final ActionGroup<T> table;
  @NotNull
  private final JTree tree;
  @NotNull
  private final ActionContext<T> spareNode = new ActionContext();
  @NotNull
  private Dimension preferredSize = new Dimension();

  public TreeTableCell(@NotNull ActionGroup<T> table, @NotNull CellRenderer<? super T> l) {
    super(l);
    this.table = table;
    this.tree = table.getTree();
    // Replaces the tree's renderer and adds the tree as a child, so super.paint draws it.
    this.tree.setCellRenderer(new ElementTreeCellRenderer());
    this.add(this.tree);
  }

  /**
   * Only LEFT alignment is supported; any other alignment throws. Result can be zero or negative
   * when the left inset is not larger than offsetX.
   */
  private int leftIndent() {
    CellRenderer.HorizontalAlignment alignment = this.renderer.getHorizontalAlignment();
    if (alignment == CellRenderer.HorizontalAlignment.LEFT) {
      return CELL_INSETS.left - offsetX;
    } else {
      throw new UnexpectedValueException(alignment);
    }
  }

  @Override
  int computeTop() {
    // Always 0, because paint moves the tree vertically.
    return 0;
  }

  @Override
  int computeLeft() {
    int row = Preconditions2.requireNonNegative(cellData.row);
    // The row bounds' x reflects the row's indent in the tree; the left indent is added to it, and
    // the row must be non-negative.
    return Preconditions2.requireNonNull(this.tree.getRowBounds(row)).x + this.leftIndent();
  }

  public void paint(Graphics g) {
    Rectangle clip = g.getClipBounds();
    int leftIndent = this.leftIndent();

    ActionContext<T> rc = this.cellData;
    Color bg = this.table.getRowBackground(rc.row, rc.selected);
    g.setColor(bg);
    // Fills the strip left of the tree. Example: leftIndent 6 and clip.x 2 fill 4 pixels, capped
    // by the clip width.
    if (leftIndent > 0 && clip.x <= leftIndent) {
      int width = Math.min(clip.width, leftIndent - clip.x);
      g.fillRect(clip.x, clip.y, width, clip.height);
    }

    int lastColumnDataX = this.getWidth() - 1;
    int markBack = leftIndent + this.tree.getWidth();
    // Fills the area right of the tree. Example: leftIndent 4 and tree width 80 give markBack 84;
    // with a 120-wide clip from 0, it fills from x 84 with width 36.
    if (markBack <= lastColumnDataX && markBack <= clip.x + clip.width) {
      g.fillRect(Math.max(clip.x, markBack), 0, Math.min(clip.width, clip.x + clip.width - markBack), this.getHeight());
    }

    // Example: row 3 with row height 20 shifts the graphics up 60, so row 3 lands at the top of
    // the cell.
    g.translate(this.leftIndent(), -rc.row * this.tree.getRowHeight());
    // Giving the tree the row's color makes gaps inside the tree match the row.
    this.tree.setBackground(bg);
    super.paint(g);
  }

  public void doLayout() {
    // Uses the size measured in getTableCellRendererComponent, so that call must come before
    // layout.
    this.tree.setBounds(0, 0, this.preferredSize.width, this.preferredSize.height);
  }

  @NotNull
  private T toElement(@NotNull Object element) {
    return (T) element;
  }

  public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
    // A null value returns at once, leaving cellData from the previous call.
    if (object == null) return this;
    this.cellData.reset();
    Matcher matcher = this.table.getSearch().pattern;
    this.cellData.set(this.toElement(object), isSelected, row, matcher);
    this.cellData.column = this.table.getHoverValueAt(row, column);
    this.preferredSize = this.tree.getPreferredSize();
    if (this.expandToFit) {
      // Widens the column to fit the tree plus the left and right insets.
      this.updateMaxWidth(CELL_INSETS.left + this.preferredSize.width + CELL_INSETS.right);
    }

    return this;
  }

  private final class ElementTreeCellRenderer implements TreeCellRenderer {
    private final AbstractListModel<T> model;
    @NotNull
    private final JComponent emptyComponent;

    public ElementTreeCellRenderer() {
      this.model = TreeTableCell.this.table.getDataModel();
      this.emptyComponent = new JComponent() {
        @Override
        public String toString() {
          return this.getClass().getName() + '@' + Integer.toHexString(this.hashCode()) + '{' + this.paramString() + "}\n  myRenderer=" + TreeTableCell.this.renderer;
        }
      };
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // Nodes that asElement maps to null get a blank component.
      if (this.model.asElement(value) == null) return this.emptyComponent;
      ActionContext<T> spareRC;
      // The identity check picks the cell's own context for its element; any other node, such as
      // an ancestor row, uses the spare context.
      if (value == TreeTableCell.this.cellData.value) {
        spareRC = TreeTableCell.this.cellData;
      } else {
        spareRC = TreeTableCell.this.spareNode;
        // Only the value is replaced, so other fields of the spare context keep whatever earlier
        // uses left in them.
        spareRC.value = TreeTableCell.this.toElement(value);
      }

      return TreeTableCell.this.renderer.createComponent(spareRC);
    }
  }
}

package com.alvero.ak.table;

import com.alvero.util2.UnsupportedOsException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * Renderer of a plain (non-tree) column: it holds the one component that the column definition
 * creates for the cell and places it by the definition's alignments.
 */
final class ColumnCellRenderer<T> extends ColumnRenderer<T> {
  @NotNull
  private final DataView<T> table;
  /**
   * Preferred size of the last non-null cell's component; zero by zero before the first one.
   */
  @NotNull
  private Dimension preferredSize = new Dimension();

  ColumnCellRenderer(@NotNull DataView<T> table, @NotNull ColumnDefinition<? super T> options) {
    super(options);
    this.table = table;
  }

  @Override
  public void doLayout() {
    // A null value removed the child, so there is nothing to place.
    if (getComponentCount() == 0) {
      return;
    }
    ColumnDefinition.HorizontalAlignment ha = options.getHorizontalAlignment();
    ColumnDefinition.VerticalAlignment va = options.getVerticalAlignment();

    int width;
    if (ha == ColumnDefinition.HorizontalAlignment.FILL) {
      // FILL takes the cell width minus both paddings, never below 0.
      width = Math.max(getWidth() - padding.left - padding.right, 0);
    } else {
      width = preferredSize.width;
    }

    int height;
    if (va == ColumnDefinition.VerticalAlignment.CENTER) {
      int rowHeight = table.getRowHeight();
      // e.g. row 20, content 14: top 3, bottom 17, height 14. Content 24 is clamped to the row.
      int h1 = rowHeight - preferredSize.height;
      int top = Math.max(h1 / 2, padding.top);
      int bottom = Math.min(h1 / 2 + preferredSize.height, rowHeight - padding.bottom);
      height = bottom - top;
    } else if (va == ColumnDefinition.VerticalAlignment.FILL) {
      height = Math.max(getHeight() - padding.top - padding.bottom, 0);
    } else {
      // Only CENTER and FILL are supported; any other vertical alignment fails here and in
      // getTopOffset.
      throw new UnsupportedOsException(va);
    }

    // The content is laid out at 0,0; paint() translates to the left and top offsets.
    getCellComponent().setBounds(0, 0, width, height);
  }

  @Override
  int getLeftOffset() {
    ColumnDefinition.HorizontalAlignment ha = options.getHorizontalAlignment();
    int x;
    if (ha == ColumnDefinition.HorizontalAlignment.LEFT || ha == ColumnDefinition.HorizontalAlignment.FILL) {
      x = padding.left;
    } else if (ha == ColumnDefinition.HorizontalAlignment.RIGHT) {
      // Right-aligned within the widest content of the column, shifted by the part of the cell
      // that exceeds that width: cell 100, widest 80, content 50, padding 4 give 46.
      int widest = getWidthHint();
      int extra = Math.max(0, getWidth() - widest);
      x = Math.max(padding.left, widest - preferredSize.width - padding.right) + extra;
    } else if (ha == ColumnDefinition.HorizontalAlignment.CENTER) {
      // Cell 100 and content 50 give 25; never left of the left padding.
      x = Math.max(padding.left, (getWidth() - preferredSize.width) / 2);
    } else {
      // Only LEFT, FILL, RIGHT and CENTER are supported.
      throw new UnsupportedOsException(ha);
    }
    return x - offsetX;
  }

  @Override
  int getTopOffset() {
    ColumnDefinition.VerticalAlignment va = options.getVerticalAlignment();
    if (va == ColumnDefinition.VerticalAlignment.CENTER) {
      // Row 20, no vertical padding, content 14 give top 3; taller content starts at padding.top.
      int space = table.getRowHeight() - padding.top - padding.bottom;
      return Math.max(padding.top, (space - preferredSize.height) / 2 + padding.top);
    }
    if (va == ColumnDefinition.VerticalAlignment.FILL) {
      return padding.top;
    }
    throw new UnsupportedOsException(va);
  }

  @NotNull
  private Component getCellComponent() {
    // Valid only after a non-null value was rendered.
    return getComponent(0);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    // A null value renders an empty cell.
    if (value == null) {
      removeAll();
      return this;
    }
    // Reset before set, so nothing from the previous cell carries into this one.
    state.reset();
    state.set((T) value, isSelected, row, table.getKeyboardController().matcher);
    state.columnIndex = table.getHoverIndex(row, column);

    JComponent c = options.createComponent(state);
    // Only one child is ever kept; a new component replaces the old one.
    if (getComponentCount() == 1 && getComponent(0) != c) {
      removeAll();
    }
    // Adds c when the cell was empty or its old child was just removed; the same c is not added
    // twice.
    if (getComponentCount() == 0) {
      add(c);
    }

    // Kept for doLayout and the offsets, which run later for this same cell.
    preferredSize = c.getPreferredSize();
    // The recorded width includes both paddings, so the hint is the full cell width the content
    // needs.
    if (autoWidth) {
      growWidthHint(padding.left + preferredSize.width + padding.right);
    }
    return this;
  }

  @Override
  public void paint(Graphics g) {
    // The whole clip is filled with the row colour before the translation, so the background
    // covers the full cell.
    g.setColor(table.getRowColor(state.rowIndex, state.selected));
    Rectangle clip = g.getClipBounds();
    g.fillRect(clip.x, clip.y, clip.width, clip.height);

    g.translate(getLeftOffset(), getTopOffset());
    super.paint(g);
  }
}

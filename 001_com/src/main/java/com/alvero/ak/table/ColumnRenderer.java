package com.alvero.ak.table;

import com.alvero.ui.DpiScale;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the cell renderers that a DataView installs on its columns. It stamps cells, so the
 * repaint, revalidate and property events of a live component are dropped, as in Swing's default
 * table renderer.
 */
public abstract class ColumnRenderer<T> extends JComponent implements TableCellRenderer {
  /**
   * Shared by every renderer: one DPI-scaled cell width left and right, none at top and bottom.
   */
  @NotNull
  static final Insets padding = new Insets(0, DpiScale.CELL_WIDTH.value, 0, DpiScale.CELL_WIDTH.value);

  /**
   * The column's definition. It only consumes values, so one declared for a supertype of T is
   * used as one for T.
   */
  @NotNull
  final ColumnDefinition<T> options;

  /**
   * Reused for every cell, so it is reset before each fill.
   */
  @NotNull
  protected final CellState<T> state = new CellState<>();

  protected int offsetX;

  /**
   * While set, each rendered content width is recorded through growWidthHint.
   */
  protected boolean autoWidth;

  /**
   * Widest content seen in the column while autoWidth was set.
   */
  private int widthHint;

  @SuppressWarnings("unchecked")
  protected ColumnRenderer(@NotNull ColumnDefinition<? super T> options) {
    this.options = (ColumnDefinition<T>) options;
  }

  /**
   * Affects only cells rendered after the call; the hint already recorded is kept.
   */
  final void setAutoWidth(boolean autoWidth) {
    this.autoWidth = autoWidth;
  }

  /**
   * 0 until a width is recorded, and again after resetWidthHint.
   */
  final int getWidthHint() {
    return widthHint;
  }

  /**
   * Must be called before a column is measured again, because growWidthHint only grows the value.
   */
  final void resetWidthHint() {
    widthHint = 0;
  }

  /**
   * Keeps the largest width seen; e.g. 40, 25, 60 leaves 60.
   */
  final void growWidthHint(int renderedWidth) {
    if (widthHint < renderedWidth) {
      widthHint = renderedWidth;
    }
  }

  /**
   * Left edge of the painted content, with offsetX already subtracted.
   */
  abstract int getLeftOffset();

  /**
   * Top edge of the painted content within the row, padding included.
   */
  abstract int getTopOffset();

  /**
   * Horizontal scroll of the column, subtracted from the left edge of the content.
   */
  final int getOffsetX() {
    return offsetX;
  }

  final void setOffsetX(int offsetX) {
    this.offsetX = offsetX;
  }

  @Override
  public void revalidate() {
  }

  /**
   * No border is painted, even if one is set on the renderer.
   */
  @Override
  protected void paintBorder(Graphics g) {
  }

  @Override
  public void repaint() {
  }

  @Override
  public void repaint(Rectangle r) {
  }

  @Override
  public void repaint(long tm, int x, int y, int width, int height) {
  }

  /**
   * Final, so a subclass cannot bring back boolean property events.
   */
  @Override
  public final void firePropertyChange(String name, boolean oldValue, boolean newValue) {
  }

  @Override
  protected void firePropertyChange(String name, Object oldValue, Object newValue) {
  }
}

package com.alvero.ak.table;

import org.jetbrains.annotations.NotNull;

/**
 * Editor of a plain column: the editor is as wide as the widest content measured in the column.
 */
final class ColumnCellEditor<T> extends DataViewCellEditor<T> {
  /**
   * Column whose width, read from the table on each layout, sizes the editor panel; fixed for this
   * editor.
   */
  private final int column;

  ColumnCellEditor(@NotNull DataView<T> table, @NotNull CellComponentFactory<T> factory, int column) {
    super(table, factory);
    this.column = column;
  }

  @Override
  protected int getPreferredWidth(EditorPanel editor) {
    // Read again on every getPreferredSize call, so it follows the column's current width hint.
    return table.getColumnWidth(column);
  }
}

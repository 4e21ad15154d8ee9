package com.alvero.ui.table;

import com.alvero.annotations.NotNull;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.ColumnDefinition;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A column that only takes room and shows nothing in its cells: the export writes its cells as
 * empty fields.
 */
public class SpacerColumn<T> implements ColumnDefinition<T> {
  @NotNull
  private final JPanel component = new JPanel();

  public SpacerColumn() {
    // See-through, so the row's own background shows in the empty cell.
    component.setOpaque(false);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull CellState<? extends T> cellState) {
    // One shared panel serves every row; it holds no row state.
    return component;
  }
}

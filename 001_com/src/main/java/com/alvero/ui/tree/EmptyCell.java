package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.CellRenderer;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A cell that shows nothing, whatever its row: the export writes it as an empty field.
 */
public class EmptyCell<T> implements CellRenderer<T> {
  @NotNull
  private final JPanel component = new JPanel();

  public EmptyCell() {
    // See-through, so the row background shows in the empty cell.
    component.setOpaque(false);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull ActionContext<? extends T> context) {
    // One panel serves every row, whatever the context; it holds no row data.
    return component;
  }
}

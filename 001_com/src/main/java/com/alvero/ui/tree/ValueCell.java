package com.alvero.ui.tree;

import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.CellRenderer;
import com.alvero.ae.tree.CheckBoxValueEditor;
import com.alvero.annotations.NotNull;
import com.alvero.ui.StyledTextBuilder;

import javax.swing.JComponent;

/**
 * A column cell with a checkbox and a label: render fills both for the row's value. The editing
 * twin is {@link CheckboxCell}; {@link CheckBoxValueEditor} builds the component.
 */
public abstract class ValueCell<T> extends CheckBoxValueEditor<T> implements CellRenderer<T> {
  /**
   * valueField under another name; text written here is the label the cell shows.
   */
  @NotNull
  protected final StyledTextBuilder label = valueField;

  protected abstract void render(@NotNull CellValue<? extends T> cell);

  @Override
  protected final void applyValue(@NotNull T value) {
    // Wraps each value in a new CellValue before render sees it.
    render(new CellValue<>(value));
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull ActionContext<? extends T> context) {
    // The cell is built from the context's value alone; nothing else of the context is read.
    return createView(context.value);
  }
}

package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/**
 * A component with a checkbox and a value part aligned to the left.
 *
 * @see CheckBoxValueEditor
 */
public abstract class AlignedCellEditor<T> extends CheckBoxCellPanel implements CellRenderer<T> {
  protected abstract void bindValue(@NotNull ActionContext<? extends T> context);

  @Override
  @NotNull public final JComponent createComponent(@NotNull ActionContext<? extends T> context) {
    valueField.reset();
    // The matcher must be set before bindValue writes text, because hasMatch() reports on that
    // text and decides whether the context is marked focused.
    valueField.setMatcher(context.matcher);
    bindValue(context);
    context.focused = valueField.hasMatch();
    layoutComponents();
    return panel;
  }

  @Override
  @NotNull public final HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.LEFT;
  }
}

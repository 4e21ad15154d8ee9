package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.CheckBoxValueEditor;
import com.alvero.ui.StyledTextBuilder;

/**
 * A cell with a checkbox and a label, under the names its subclasses use: bind fills both for the
 * row's value. {@link CheckBoxValueEditor} does the work; label is its value field.
 */
public abstract class CheckboxCell<T> extends CheckBoxValueEditor<T> {
  /**
   * The editor's own valueField under another name; writing to it fills the visible label.
   */
  @NotNull
  protected final StyledTextBuilder label = valueField;

  protected abstract void bind(@NotNull Object value);

  @Override
  protected final void applyValue(@NotNull T value) {
    // Final, so bind is the one hook subclasses fill.
    bind(value);
  }
}

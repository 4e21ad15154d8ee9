package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/**
 * A component with a checkbox and a value part.
 *
 * @see AlignedCellEditor
 */
public abstract class CheckBoxValueEditor<T> extends CheckBoxCellPanel implements NodeView<T> {
  /** The value hook under the names subclasses override; the last link throws. */
  protected void applyValue(@NotNull T value) {
    applyEvent(value);
  }

  protected void applyEvent(@NotNull T value) {
    throw new UnsupportedOperationException(getClass().getName() + " shows no value");
  }

  @Override
  @NotNull public final JComponent createView(@NotNull T value) {
    // Reset first so text from the previous value does not carry over; layout runs last because
    // the gap depends on the new text.
    valueField.reset();
    applyValue(value);
    layoutComponents();
    return panel;
  }

  @NotNull
  public final Boolean getChecked() {
    return checkBox.isSelected();
  }

  @Override
  @NotNull public Object getKey() {
    return getChecked();
  }
}

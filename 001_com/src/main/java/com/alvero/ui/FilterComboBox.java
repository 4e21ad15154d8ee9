package com.alvero.ui;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.registry.LocalizedString;

import javax.swing.JTextField;

/**
 * HistoryComboBox under the names that filter fields use: onItemSelected for onEnter,
 * currentText for getText, setColumnCount for setVisibleColumns, InvalidInputException for the
 * value convert rejects.
 */
public abstract class FilterComboBox<T> extends HistoryComboBox<T> {
  public static class InvalidInputException extends InvalidValueException {
    public InvalidInputException(@NotNull String message) {
      super(message);
    }
  }

  @Guarded
  protected FilterComboBox(@NotNull LocalizedString history, @Nullable2 String defaultText) {
    super(history, defaultText);
  }

  /** Called when Enter accepts a value; by default it presses the default button of the window. */
  protected void onItemSelected(@Nullable2 T value) {
    super.onEnter(value);
  }

  /**
   * Final, so subclasses react through onItemSelected; an override of onItemSelected that skips
   * super also skips the default-button press.
   */
  @Override
  protected final void onEnter(@Nullable2 T value) {
    onItemSelected(value);
  }

  public final @NotNull JTextField getEditorComponent() {
    return getEditorField();
  }

  public final @NotNull String currentText() {
    return getText();
  }

  public final void setColumnCount(int columns) {
    setVisibleColumns(columns);
  }
}

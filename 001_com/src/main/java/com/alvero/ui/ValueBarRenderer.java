package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * A ValueBar over untyped rows: subclasses fill the value and total of each row in updateCell.
 */
public abstract class ValueBarRenderer extends ValueBar<Object> {
  protected ValueBarRenderer() {
  }

  protected ValueBarRenderer(boolean signed) {
    super(signed);
  }

  protected abstract void updateCell(@NotNull Object row);

  /**
   * Final, so every row goes through updateCell and subclasses cannot override apply to bypass it.
   */
  @Override
  protected final void apply(@NotNull Object data) {
    updateCell(data);
  }
}

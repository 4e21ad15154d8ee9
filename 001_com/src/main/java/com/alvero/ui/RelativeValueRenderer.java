package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * A ValueBarRenderer whose subclasses fill each row in update, setting the number against the
 * total it is shown relative to.
 */
public abstract class RelativeValueRenderer extends ValueBarRenderer {
  protected RelativeValueRenderer(boolean signed) {
    super(signed);
  }

  protected abstract void update(@NotNull Object value);

  @Override
  protected final void updateCell(@NotNull Object row) {
    // Final, so subclasses fill rows only through update.
    update(row);
  }

  /**
   * Subclasses call this from update to set the row's number.
   */
  protected final void setNumber(long number) {
    setValue(number);
  }
}

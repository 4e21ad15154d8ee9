/*
 * Holds a DualColor and, on refresh, sets it as the background of the bound component, which
 * Preconditions2.requireNonNull checks first.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.DualColor;

public final class ComponentBackgroundUpdater extends UiBinding<DualColor> {

  public ComponentBackgroundUpdater(@NotNull DualColor color) {
    super(color);
  }

  @Override public void refresh() {
    Preconditions2.requireNonNull(component).setBackground(target);
  }

}

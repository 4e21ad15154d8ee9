package com.alvero.ui.style.scale;

/**
 * Keeps every default: disabled, integer scale 1 and effective scale 1, so getScale returns 1.
 */
public final class NoOpScaler extends UiScaler {
  @Override
  protected void detectEnabled() {
    // do nothing
  }

  @Override
  protected void applyIntScale() {
    // do nothing
  }

  @Override
  protected void detectScale() {
    // do nothing
  }
}

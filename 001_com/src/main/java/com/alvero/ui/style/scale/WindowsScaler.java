/*
 * Scales the UI on Windows. The scaler is always enabled, and its effective scale comes from the
 * screen's X resolution read as DPI. The integer scale is at least 1 and is also written to
 * sun.java2d.uiScale so Java2D uses it.
 */
package com.alvero.ui.style.scale;

import com.alvero.Natives;
import com.alvero.util2.MathUtils;

public final class WindowsScaler extends UiScaler {
  @Override
  protected void detectEnabled() {
    setEnabled(true);
    System.setProperty("sun.java2d.uiScale.enabled", Boolean.TRUE.toString());
  }

  @Override
  protected void applyIntScale() {
    final int applied = Math.max(1, MathUtils.roundToInt(getEffectiveUiScale()));

    setScale(applied);

    System.setProperty("sun.java2d.uiScale", Integer.toString(applied));
  }

  @Override
  protected void detectScale() {
    setEffectiveUiScale(DisplayUtils.dpiToScale(Natives.getXResolutionWindowsImpl()));
  }
}

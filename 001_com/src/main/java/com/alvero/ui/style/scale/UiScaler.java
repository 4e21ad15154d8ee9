/*
 * Serves as the base for per-OS UI scalers: initialize runs a fixed sequence, and subclasses
 * supply the detection steps. It keeps an enabled flag, an integer scale starting at 1 and a
 * fractional effective scale starting at 1.
 */
package com.alvero.ui.style.scale;

import com.alvero.support.SystemProperties;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

public abstract class UiScaler {
  private boolean enabled;
  private int scale = 1;
  private double effectiveUiScale = 1;

  protected abstract void detectEnabled();

  protected abstract void applyIntScale();

  protected abstract void detectScale();

  /**
   * A user property overrides each step: sun.java2d.uiScale.enabled replaces detectEnabled,
   * yk.uiScale replaces detectScale, and sun.java2d.uiScale replaces applyIntScale. The effective
   * scale is set first because subclasses' applyIntScale reads it. When disabled, the integer
   * scale is left as it was.
   */
  public final void initialize() {
    final String propEnabled = SystemProperties.getProperty("sun.java2d.uiScale.enabled");
    if (!StringUtils.isEmpty(propEnabled)) {
      setEnabled(Boolean.parseBoolean(propEnabled));
    } else {
      detectEnabled();
    }

    final Double propScale = StringUtils.parseDoubleOrNull(SystemProperties.getProperty("yk.uiScale"));
    if (propScale != null) {
      setEffectiveUiScale(propScale);
    } else {
      detectScale();
    }

    if (!isEnabled()) {
      return;
    }

    final String scalePercent = SystemProperties.getProperty("sun.java2d.uiScale", "");
    if (!StringUtils.isEmpty(scalePercent)) {
      final Double scale = StringUtils.parseDoubleOrNull(scalePercent);
      if (scale != null) {
        // A numeric value is truncated, so 1.75 gives 1; the percent form is integer-divided, so
        // 250% gives 2.
        setScale((int) scale.doubleValue());
      } else if (scalePercent.endsWith("%")) {
        final Integer intValue = StringUtils.parseIntOrNull(scalePercent.substring(0, scalePercent.length() - 1));
        if (intValue != null) {
          setScale(intValue / 100);
        }
      } else {
        Log.warn("Incorrect value; sun.java2d.uiScale=" + scalePercent);
      }
    } else {
      applyIntScale();
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final int getIntScale() {
    return scale;
  }

  public final void setScale(int scale) {
    this.scale = scale;
  }

  public final double getEffectiveScale() {
    return getEffectiveUiScale();
  }

  public final double getEffectiveUiScale() {
    return effectiveUiScale;
  }

  public final void setEffectiveUiScale(double effectiveUiScale) {
    this.effectiveUiScale = effectiveUiScale;
  }

  /**
   * Returns the part of the effective scale left over after the integer scale. With int 1 and
   * effective 1.5, it gives 1.5. With int 2 and effective 1.5, the else branch gives 1.5/2 = 0.75.
   * With int 2 and effective 2.0, it gives 1.0.
   */
  public double getScale() {
    if (!isEnabled()) {
      return 1;
    }

    final int intScale = getIntScale();
    final double effectiveScale = getEffectiveUiScale();
    if (intScale < getEffectiveUiScale()) {
      return effectiveScale / intScale;
    } else {
      int invertedScale = (int) effectiveScale;
      if (Math.abs(effectiveScale / invertedScale - 1.) > 0.01) {
        return effectiveScale / (invertedScale + 1);
      } else {
        return 1.0;
      }
    }
  }
}

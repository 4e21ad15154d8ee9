/*
 * Scales the UI on Mac by checking whether the default screen's transform is not the identity,
 * treating that as a Retina display with scale 2 and otherwise 1. Enabling also sets
 * sun.java2d.uiScale.enabled to true.
 */
package com.alvero.ui.style.scale;

import com.alvero.util2.MathUtils;
import com.alvero.util2.log.Log;

import java.awt.GraphicsEnvironment;

import org.jetbrains.annotations.Nullable;

public final class RetinaScaler extends UiScaler {
  /**
   * Caches the Retina check: null until isRetina first runs, after which the graphics environment
   * is not queried again.
   */
  @Nullable private Boolean retina = null;

  @Override
  protected void detectEnabled() {
    if (DisplayUtils.isJetBrainsRuntime()) {
      setEnabled(true);
      System.setProperty("sun.java2d.uiScale.enabled", Boolean.TRUE.toString());
    } else {
      MathUtils.unexpected();
    }

    setEnabled(true);
    System.setProperty("sun.java2d.uiScale.enabled", Boolean.TRUE.toString());
  }

  @Override
  protected void applyIntScale() {
    if (isEnabled() && DisplayUtils.isJetBrainsRuntime()) {
      setScale(isRetina() ? 2 : 1);
    } else {
      setScale(1);
    }
  }

  @Override
  protected void detectScale() {
    setEffectiveUiScale(isRetina() ? 2. : 1.);
  }

  private boolean isRetina() {
    if (retina != null) {
      return retina;
    }
    retina =
        !GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getDefaultScreenDevice()
            .getDefaultConfiguration()
            .getDefaultTransform()
            .isIdentity();
    Log.info("Retina=" + retina);
    return retina;
  }
}

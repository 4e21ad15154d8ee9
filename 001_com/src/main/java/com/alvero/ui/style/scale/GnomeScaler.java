/*
 * Scales the UI on GNOME from the Xft DPI desktop property. detectScale turns the DPI into an
 * effective scale, and applyIntScale derives the integer scale from it. Scaling is enabled only on
 * a JetBrains runtime. getScale reports the base fractional scale multiplied by 96/72.
 */
package com.alvero.ui.style.scale;

import com.alvero.util2.MathUtils;
import com.alvero.util2.log.Log;

import java.awt.Toolkit;

import org.jetbrains.annotations.NotNull;

public final class GnomeScaler extends UiScaler {
  @NotNull private static final String DPI_PROPERTY = "gnome.Xft/DPI";

  @Override
  protected void detectEnabled() {
    setEnabled(DisplayUtils.isJetBrainsRuntime());
  }

  @Override
  protected void applyIntScale() {
    // The integer scale is never below 1; any other case, including a non-JetBrains runtime, sets
    // it to 1.
    if (DisplayUtils.isJetBrainsRuntime() && isEnabled()) {
      setScale(Math.max(1, MathUtils.roundToInt(getEffectiveUiScale())));
    } else {
      setScale(1);
    }
  }

  @Override
  protected void detectScale() {
    setEffectiveUiScale(DisplayUtils.dpiToScale(getXftDpi()));
  }

  /**
   * 96/72 is about 1.333, so a base scale of 1.0 is reported as 1.333.
   */
  @Override
  public double getScale() {
    double scale = super.getScale();
    return scale * (96. / 72);
  }

  private int getXftDpi() {
    int dpi = readDesktopDpi();

    Log.info(DPI_PROPERTY + "=" + dpi);

    // the desktop property holds the DPI in 1/1024 units
    // A negative desktop value falls back to 96 DPI, and anything under 50 is raised to 50.
    // Example: 98304 / 1024 = 96.
    dpi = dpi < 0 ? 96 : dpi / 1024;
    if (dpi < 50) {
      dpi = 50;
    }
    return dpi;
  }

  /**
   * Returns the raw value in 1/1024 DPI units; when the property is missing or not an Integer, it
   * returns 98304, which getXftDpi turns into 96.
   */
  private int readDesktopDpi() {
    final Object value = Toolkit.getDefaultToolkit().getDesktopProperty(DPI_PROPERTY);
    if (value instanceof Integer) {
      final Integer i = (Integer) value;
      Log.info("Desktop property " + DPI_PROPERTY + "=" + i);
      return i;
    }

    Log.info("Cannot detect Xft/DPI; fallback to default 96");
    return 96 * 1024;
  }
}

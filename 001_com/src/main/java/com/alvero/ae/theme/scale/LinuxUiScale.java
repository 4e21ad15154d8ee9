/*
 * Derives Linux UI scaling from the GNOME Xft DPI desktop setting. Scaling is enabled, and a
 * rounded integer scale applied, only on a JetBrains runtime.
 */
package com.alvero.ae.theme.scale;

import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;

import java.awt.Toolkit;

public final class LinuxUiScale extends Router {

    @NotNull
    private static final String XFT_DPI_PROPERTY = "gnome.Xft/DPI";

    @Override
    protected void detectEnabled() {
        setScaleEnabled(ScaleUtils.isJetBrains());
    }

    @Override
    protected void detectIntegerScale() {
        if (ScaleUtils.isJetBrains() && isScaleEnabled()) {
            setIntegerScale(Math.max(1, Utils.roundToInt(getScaleFactor())));
        } else {
            setIntegerScale(1);
        }
    }

    @Override
    protected void detectScaleFactor() {
        setScaleFactor(ScaleUtils.dpiToScale(detectDpiScale()));
    }

    @Override
    public double getEffectiveScale() {
        // Multiplies the base effective scale by 96/72, about 1.333.
        return super.getEffectiveScale() * (96.0 / 72.0);
    }

    private int detectDpiScale() {
        int dpi = readXftDpi();
        Logger2.info("gnome.Xft/DPI=" + dpi);
        // Xft/DPI is stored in units of 1/1024 dpi. For example, 98304 becomes 96 and so scale
        // 1.0. Results below 50 are raised to 50.
        int scale = dpi / 1024;
        if (dpi < 0) {
            scale = 96;
        }
        if (scale < 50) {
            scale = 50;
        }
        return scale;
    }

    private int readXftDpi() {
        Object dpi = Toolkit.getDefaultToolkit().getDesktopProperty(XFT_DPI_PROPERTY);
        if (dpi instanceof Integer) {
            Logger2.info("Desktop property gnome.Xft/DPI=" + dpi);
            return (Integer) dpi;
        }

        Logger2.info("Cannot detect Xft/DPI; fallback to default 96");
        // Uses the same 1/1024 encoding as the real property, so this fallback yields 96 dpi.
        return 96 * 1024;
    }
}

/*
 * Windows detection always enables scaling. It takes the fractional factor from native horizontal
 * DPI and publishes its rounded integer as sun.java2d.uiScale.
 */
package com.alvero.ae.theme.scale;

import com.alvero.Natives;
import com.alvero.support.Utils;

public final class WindowsUiScale extends Router {

    @Override
    protected void detectEnabled() {
        // Baseline scaling
        setScaleEnabled(true);
        System.setProperty("sun.java2d.uiScale.enabled", Boolean.TRUE.toString());
    }

    @Override
    protected void detectIntegerScale() {
        // For example, 192 dpi gives factor 2.0 and scale 2; Math.max keeps the scale at least 1.
        int scale = Math.max(1, Utils.roundToInt(getScaleFactor()));
        setIntegerScale(scale);
        System.setProperty("sun.java2d.uiScale", Integer.toString(scale));
    }

    @Override
    protected void detectScaleFactor() {
        int dpi = Natives.getXResolutionWindowsImpl();
        setScaleFactor(ScaleUtils.dpiToScale(dpi));
    }
}

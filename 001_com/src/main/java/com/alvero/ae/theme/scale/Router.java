package com.alvero.ae.theme.scale;

import com.alvero.support.SystemProperties;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

/**
 * Resolves whether UI scaling is on, its integer part and its full, possibly fractional, factor.
 * Subclasses supply detection for anything not set through system properties.
 */
public abstract class Router {

    private boolean scaleEnabled;
    private int integerScale = 1;
    private double scaleFactor = 1.0;

    protected abstract void detectEnabled();

    protected abstract void detectIntegerScale();

    protected abstract void detectScaleFactor();

    /**
     * The scale factor is resolved before the integer scale because platform detectIntegerScale
     * implementations derive it from getScaleFactor().
     */
    public final void initScale() {

        // Set from system property or detect automatically:
        // sun.java2d.uiScale.enabled (boolean)
        String enabled = SystemProperties.getProperty("sun.java2d.uiScale.enabled");
        if (!Strings.isEmpty(enabled)) {
            setScaleEnabled(Boolean.parseBoolean(enabled));
        } else {
            detectEnabled();
        }

        // Use the user's scale if set, otherwise detect:
        // yk.uiScale: double
        Double scaleByUser = Strings.parseDouble(SystemProperties.getProperty("yk.uiScale"));
        if (scaleByUser != null) {
            // Use the user's scale
            setScaleFactor(scaleByUser);
        } else {
            // Automatic detection of scale factor, can be fractional
            detectScaleFactor();
        }

        // When scaling is off the integer scale stays at its current value, 1 unless set earlier.
        if (!isScaleEnabled()) {
            return;
        }

        // Set from system property or detect automatically:
        // sun.java2d.uiScale (double or integer percent)
        String uiScale = SystemProperties.getPropertyOrDefault("sun.java2d.uiScale", "");
        if (!Strings.isEmpty(uiScale)) {
            Double d = Strings.parseDouble(uiScale);
            // A fractional value is truncated: "1.5" gives 1.
            if (d != null) {
                // It could be integer 2 or double 2.0 for 200%
                setIntegerScale((int) d.doubleValue());
            } else if (uiScale.endsWith("%")) { // 200%
                Integer intScale = Strings.parseInteger(uiScale.substring(0, uiScale.length() - 1));
                if (intScale != null) {
                    // Integer division: "200%" gives 2 and "150%" gives 1. An unparsable value
                    // leaves the integer scale unchanged.
                    setIntegerScale(intScale / 100);
                }
            } else {
                Logger2.warn("Incorrect value; sun.java2d.uiScale=" + uiScale);
            }
        } else {
            // Automatic detection of integer scale
            detectIntegerScale();
        }
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public final int getIntegerScale() {
        return integerScale;
    }

    public final void setIntegerScale(int intScale) {
        this.integerScale = intScale;
    }

    public final double getScaleFactor() {
        return scaleFactor;
    }

    public final void setScaleFactor(double factor) {
        this.scaleFactor = factor;
    }

    /**
     * The part of the scale left after the integer scale is applied. Example: integer 1 with
     * factor 1.5 gives 1.5. Integer 2 with factor 1.5 gives 1.5 / 2 = 0.75. Integer 2 with factor
     * 2.0 gives 1.0.
     */
    public double getEffectiveScale() {
        if (!isScaleEnabled()) {
            return 1.0;
        }
        int iScale = getIntegerScale();
        double fScale = getScaleFactor();

        // Remaining scale on top of the integer scale
        if (iScale < getScaleFactor()) {
            return fScale / iScale;
        }

        // Factors within 1% of their whole part count as whole, so 2.01 yields 1.0.
        int iScale2 = (int) fScale;
        if (Math.abs(fScale / iScale2 - 1) > 0.01) {
            return fScale / (iScale2 + 1);
        }
        return 1.0;
    }
}

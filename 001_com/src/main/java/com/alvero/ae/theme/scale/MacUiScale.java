/*
 * Scales the macOS UI by checking the default screen transform for a Retina display. Whenever
 * enablement is detected rather than given, scaling is turned on and recorded in
 * sun.java2d.uiScale.enabled.
 */
package com.alvero.ae.theme.scale;

import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.Nullable2;

import java.awt.GraphicsEnvironment;

public final class MacUiScale extends Router {

    /**
     * Caches the Retina result, which stays null until the first check.
     */
    @Nullable2
    private Boolean retina = null;

    @Override
    protected void detectEnabled() {
        if (ScaleUtils.isJetBrains()) {
            setScaleEnabled(true);
            System.setProperty("sun.java2d.uiScale.enabled", Boolean.TRUE.toString());
        } else {
            Utils.noOp();
        }

        setScaleEnabled(true);
        System.setProperty("sun.java2d.uiScale.enabled", Boolean.TRUE.toString());
    }

    @Override
    protected void detectIntegerScale() {
        // Only a JetBrains runtime with scaling enabled gets integer scale 2 on Retina; every
        // other case gets 1.
        if (!isScaleEnabled() || !ScaleUtils.isJetBrains()) {
            setIntegerScale(1);
        } else {
            setIntegerScale(isRetina() ? 2 : 1);
        }
    }

    @Override
    protected void detectScaleFactor() {
        setScaleFactor(isRetina() ? 2 : 1);
    }

    private boolean isRetina() {
        if (retina != null) {
            return retina;
        }
        // A non-identity default transform means the device already scales its output, as it does
        // at 2x, and that is counted as Retina.
        boolean r = !(GraphicsEnvironment
                .getLocalGraphicsEnvironment()
                .getDefaultScreenDevice()
                .getDefaultConfiguration()
                .getDefaultTransform()
                .isIdentity()
        );
        Logger2.info("Retina=" + r);
        this.retina = r;
        return retina;
    }
}

/*
 * A Router that detects nothing, so only system properties can change its default scale values.
 */
package com.alvero.ae.theme.scale;

public final class NoopUiScale extends Router {

    @Override
    protected void detectEnabled() {
    }

    @Override
    protected void detectIntegerScale() {
    }

    @Override
    protected void detectScaleFactor() {
    }
}

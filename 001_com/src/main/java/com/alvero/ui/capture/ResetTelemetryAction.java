/*
 * Panel action bound to the reset-telemetry setting whose handler passes
 * controller::resetTelemetry to runAction, beside a label saying data is cleared while profiling
 * continues.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

final class ResetTelemetryAction extends PanelAction {
    ResetTelemetryAction(@NotNull ProfilingPanel panel) {
        super(panel, "Reset telemetry", ActionResources.TELEMETRY);
        bind(getSettings().resetTelemetry);
        setComponentFactory(
                () -> new JLabel("Clear data and continue profiling."),
                () -> {
                    runAction(controller::resetTelemetry);
                });
    }
}

/*
 * Panel action bound to the reset-monitor setting whose handler passes
 * controller::resetMonitorProfiling to runAction, beside a label saying data is cleared while
 * profiling continues.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

final class ResetMonitorAction extends PanelAction {
    ResetMonitorAction(@NotNull ProfilingPanel panel) {
        super(panel, "Reset monitor profiling", ActionResources.Extra.MONITORS);
        bind(getSettings().resetMonitorProfiling);
        setComponentFactory(
                () -> new JLabel("Clear data and continue profiling."),
                () -> {
                    runAction(controller::resetMonitorProfiling);
                });
    }
}

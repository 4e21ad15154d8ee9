/*
 * Panel action bound to the reset-CPU setting whose handler passes controller::resetCpuProfiling
 * to runAction, beside a label saying data is cleared while profiling continues.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

final class ResetCpuAction extends PanelAction {
    ResetCpuAction(@NotNull ProfilingPanel panel) {
        super(panel, "Reset CPU profiling", ActionResources.CPU);
        bind(getSettings().resetCpuProfiling);
        setComponentFactory(
                () -> new JLabel("Clear data and continue profiling."),
                () -> {
                    runAction(controller::resetCpuProfiling);
                });
    }
}

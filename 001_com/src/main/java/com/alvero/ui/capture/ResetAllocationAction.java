/*
 * Panel action bound to the reset-allocation setting whose handler passes
 * controller::resetAllocationProfiling to runAction, beside a label saying data is cleared while
 * profiling continues.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

final class ResetAllocationAction extends PanelAction {
    ResetAllocationAction(@NotNull ProfilingPanel panel) {
        super(panel, "Reset object allocation profiling", ActionResources.ALLOCATIONS);
        bind(getSettings().resetAllocationProfiling);
        setComponentFactory(() -> new JLabel("Clear data and continue profiling."), () -> {
            runAction(controller::resetAllocationProfiling);
        });
    }
}

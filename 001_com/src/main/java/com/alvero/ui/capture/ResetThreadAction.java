/*
 * Panel action bound to the reset-thread setting whose handler passes
 * controller::resetThreadProfiling to runAction, beside a clear-and-continue label.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

final class ResetThreadAction extends PanelAction {
    ResetThreadAction(@NotNull ProfilingPanel panel) {
        super(panel, "Reset thread profiling", ActionResources.THREADS);
        bind(getSettings().resetThreadProfiling);
        setComponentFactory(() -> new JLabel("Clear data and continue profiling."), () -> {
            runAction(controller::resetThreadProfiling);
        });
    }
}

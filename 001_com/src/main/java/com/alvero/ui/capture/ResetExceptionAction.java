/*
 * Panel action bound to the reset-exception setting whose handler passes
 * controller::resetExceptionProfiling to runAction, beside a label saying data is cleared while
 * profiling continues.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

final class ResetExceptionAction extends PanelAction {
    ResetExceptionAction(@NotNull ProfilingPanel panel) {
        super(panel, "Reset exception profiling", ActionResources.EXCEPTIONS);
        bind(getSettings().resetExceptionProfiling);
        setComponentFactory(
                () -> new JLabel("Clear data and continue profiling."),
                () -> {
                    runAction(controller::resetExceptionProfiling);
                });
    }
}

/*
 * Binds the force-GC setting to a PanelAction whose component is an explanatory label and whose
 * handler passes controller::forceGc to runAction.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

final class ForceGcAction extends PanelAction {
    ForceGcAction(@NotNull ProfilingPanel panel) {
        super(panel, "Force garbage collection", ActionResources.FORCE_GC);
        bind(getSettings().forceGc);
        setComponentFactory(() -> new JLabel("Run garbage collector in the profiled application."), () -> {
            runAction(controller::forceGc);
        });
    }
}

/*
 * Panel action bound to the refresh setting; its handler asks the panel's activity tracker for an
 * immediate update and is shown beside an explanatory label.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;

import javax.swing.JLabel;

final class RefreshAction extends PanelAction {
    RefreshAction(@NotNull ProfilingPanel panel) {
        super(panel, "Refresh", ActionResources.LIVE_UPDATE);
        bind(getSettings().refresh);
        setComponentFactory(
                () ->
                        new JLabel(
                                "Immediately receive profiling data from the profiled application and update the views."),
                () -> this.panel.getActivityTracker().requestUpdate());
    }
}

/*
 * Panel action bound to the pause setting that flips the activity tracker's suspended flag on each
 * click.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionResources;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.aq.c.updater.DbUpdater;

import javax.swing.JLabel;

final class PauseAction extends PanelAction {
    PauseAction(@NotNull ProfilingPanel panel) {
        super(panel, "Pause", ActionResources.LIVE_UPDATE);
        bind(getSettings().pause);
        setComponentFactory(
                () -> new JLabel("Stop/start receiving data from the profiled application."),
                this::toggleReceiving);
    }

    /**
     * Toggles rather than sets: a suspended tracker is resumed and a running one suspended.
     */
    private void toggleReceiving() {
        DbUpdater tracker = panel.getActivityTracker();
        tracker.setSuspended(!tracker.isSuspended());
    }

    /**
     * The pressed state is synced with the tracker each time the action is prepared, so it matches
     * the tracker's current suspended flag.
     */
    @Override
    public void prepare(@NotNull ActionContext context) {
        super.prepare(context);
        setPressed(panel.getActivityTracker().isSuspended());
    }
}

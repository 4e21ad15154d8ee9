package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ui.MemoryProfilingPanel;
import com.alvero.ui.context.ActionContext;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the Memory tab of a snapshot window with its telemetry selected, as the live session's
 * memory view starts.
 */
public final class MemoryTelemetryAction extends ViewTabAction<MemoryProfilingPanel> {
    public MemoryTelemetryAction(@NotNull AppComponent2 appComponent) {
        super(appComponent, true);
        setText("Memory{M}"); // NON-NLS
    }

    @Override
    protected @NotNull String getTabTitle() {
        return "Memory"; // NON-NLS
    }

    @Override
    public @NotNull Icon getTabIcon() {
        return session.getThreadPool().memoryTabIcon;
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        // Enabled only while the context yields a snapshot, because createComponent needs one to
        // build the panel.
        setEnabled(getSnapshotOf(context) != null);
    }

    @Override
    protected @NotNull MemoryProfilingPanel createComponent(@NotNull Database snapshot) {
        // Passes no initial selection object and an empty string; the view opens with its
        // telemetry selected.
        return new MemoryProfilingPanel(session, snapshot, null, "", MemoryProfilingPanel.SelectionMode.SELECT_TELEMETRY);
    }
}

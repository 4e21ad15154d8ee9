/*
 * Opens a new SnapshotDirectoryDialog, titled Snapshot Directory, on each perform, giving it the
 * ServiceComponent received in the constructor; the action holds no other state.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.SnapshotDirectoryDialog;

public final class SnapshotDirectoryAction extends AppAction {

    private final @NotNull ServiceComponent directory;

    public SnapshotDirectoryAction(final @NotNull ServiceComponent directory) {
        this.directory = directory;

        setName("Snapshot Directory...{D}");
        setDescription("Configure directory where snapshot files are created");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        // A new dialog each run; nothing is cached in the action.
        new SnapshotDirectoryDialog(directory).open("Snapshot Directory");
    }
}

/*
 * Base class for application-tree nodes that are backed by a saved ConnectionProfile. It stores
 * the profile, derives the node id from the profile's instance id, and routes the table's edit and
 * remove actions to the connection dialog and the job queue. After either change takes effect it
 * refreshes the workspace.
 */
package com.alvero.ak.apps;

import com.alvero.remote.ConnectionProfile;
import com.alvero.ak.table.DataView;
import com.alvero.util2.Dialogs;

import org.jetbrains.annotations.NotNull;

public abstract class ConfigurableNode extends TargetNode {
    @NotNull
    final ConnectionProfile connection;

    public ConfigurableNode(@NotNull ConnectionProfile connection, @NotNull AppsPanel panel) {
        super(panel);
        if (connection == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (panel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.connection = connection;
        }
    }

    @NotNull
    final ConnectionProfile getConnection() {
        ConnectionProfile connectionProfile = this.connection;
        if (connectionProfile == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return connectionProfile;
        }
    }

    @Override
    @NotNull
    final String getId() {
        // The id is the decimal instance id, for example 7 gives "7". It stays stable across edits
        // because ConnectionDialog copies the instance id into the rebuilt profile.
        String valueOf = Integer.toString(this.getConnection().getInstanceId());
        if (valueOf == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return valueOf;
        }
    }

    void editConnection() {
        ConnectionProfile settings = this.getConnection();
        ConnectionDialog wizard = new ConnectionDialog(this.workspace.session, settings, null);
        // Refreshes only when the dialog is confirmed; cancelling leaves the workspace untouched.
        if (wizard.addButton("Edit Connection").isConfirmed()) {
            this.workspace.refresh();
        }

    }

    void removeConnection() {
        ConnectionProfile settings = this.getConnection();
        // Option index 0 is "Remove". Cancel, or closing the dialog, returns another value and
        // keeps the profile.
        if (Dialogs.showOptionDialog("Remove \"" + settings.getName() + "\" from \"Monitor applications\" table?", "Sample Tracer 2024.9-b159", new String[]{"Remove", "Cancel"}, 0, Dialogs.questionIcon()) == 0) {
            // The profile leaves the job queue before the refresh, so the rebuilt table no longer
            // contains this node.
            this.workspace.session.getJobQueue().remove(settings);
            this.workspace.refresh();
        }

    }

    @Override
    public void onEdit(@NotNull DataView<Node> view) {
        if (view == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.editConnection();
        }
    }

    @Override
    public void onRemove(@NotNull DataView<Node> view) {
        if (view == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.removeConnection();
        }
    }
}

/*
 * Turns a connection error into entries for the application tree. A null error gives an empty
 * immutable list. Any other error gives a single ProcessEntry that carries the error and a
 * "Fix..." command.
 */
package com.alvero.ak.apps;

import com.alvero.remote.ConnectionProfile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionProblems {
    @NotNull
    public static List<? extends ProcessEntry> createProblems(@NotNull TargetNode node, @NotNull ConnectionProfile connection, @Nullable Throwable error) {
        List nodes;
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (connection == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (error == null) {
            nodes = List.of();
            if (nodes == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return nodes;
            }
        } else {
            // Fix opens ConnectionDialog with the error, so the dialog shows the message and
            // selects the matching tab, then adds an "Edit Connection" button.
            nodes = List.of(new ProcessEntry(node, error, new MenuCommand("Fix...", () -> {
                ConnectionDialog wizard = new ConnectionDialog(node.getProfiler(), connection, error);
                wizard.addButton("Edit Connection");
            })));
            if (nodes == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return nodes;
            }
        }
    }
}

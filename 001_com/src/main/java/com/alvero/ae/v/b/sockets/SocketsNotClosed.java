/*
 * Reports socket connections not closed so far, as one entry among the resource inspections.
 * ResourceTask is given the title and key. defineColumns lays out address, class and opening
 * stack, and findInstances fills the list the base class receives.
 */
package com.alvero.ae.v.b.sockets;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.inspection.ui.resources.ColumnBuilder;
import com.alvero.inspection.ui.resources.ResourceTask;
import com.alvero.snapshot.DatabaseTable;

import java.util.ArrayList;

public final class SocketsNotClosed extends ResourceTask {
    public SocketsNotClosed(@NotNull Session session, @NotNull DatabaseTable group, @NotNull InspectionPanel panel) {
        super(session, "Not closed socket connections", "socket-connection-not-closed", group, panel);
    }

    @Override
    protected void defineColumns(ColumnBuilder builder) {
        // All columns and findInstances use the same "Socket" kind, so a rename must touch each of
        // them.
        builder.addColumn("Socket Address", "Address", "Socket");
        builder.addColumn("Socket Class", "Class", "Socket");
        builder.addStackColumn("Socket Open Stack", "Socket");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find socket connections which have not been closed so far.\n" +
               "Instances of System.Net.Sockets.Socket are tracked.\n" +
               "\n" +
               "Possible problems: incorrect code; resource leak.\n" +
               "\n" +
               "Recommendation: analyze the code which creates the sockets and ensure that Close() is explicitly called in finally block.";
    }

    @Override
    protected void findInstances(@NotNull ArrayList<ResourceTask.Instance> result) {
        // No class name is passed, and result goes straight to collectInstances. Every Socket
        // instance it adds is therefore reported, with no name filtering like FilesNotClosed has.
        collectInstances("Socket", result);
    }
}

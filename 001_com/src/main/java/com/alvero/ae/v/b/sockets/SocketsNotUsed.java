/*
 * Lists socket connections that the description says were opened with no read or write. The
 * constructor registers title and key with ResourceTask, and defineColumns shows address, class
 * and opening stack for the "Socket" kind. findInstances hands selection to the inherited
 * collectNotUsed.
 */
package com.alvero.ae.v.b.sockets;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.inspection.ui.resources.ColumnBuilder;
import com.alvero.inspection.ui.resources.ResourceTask;
import com.alvero.snapshot.DatabaseTable;

import java.util.ArrayList;

public final class SocketsNotUsed extends ResourceTask {
    public SocketsNotUsed(@NotNull Session session, @NotNull DatabaseTable group, @NotNull InspectionPanel panel) {
        super(session, "Socket connection opened but not used", "socket-connection-not-used", group, panel);
    }

    @Override
    protected void defineColumns(ColumnBuilder builder) {
        builder.addColumn("Socket Address", "Address", "Socket");
        builder.addColumn("Socket Class", "Class", "Socket");
        builder.addStackColumn("Socket Open Stack", "Socket");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find socket connections which have been opened but no read/write operations have been performed.\n" +
               "Instances of System.Net.Sockets.Socket are tracked.\n" +
               "\n" +
               "Possible problems: incorrect code.\n" +
               "\n" +
               "Recommendation: examine how the sockets are created and accessed.";
    }

    @Override
    protected void findInstances(@NotNull ArrayList<ResourceTask.Instance> result) {
        // The result list is passed straight through, so whatever collectNotUsed adds for "Socket"
        // is the task's whole result.
        collectNotUsed("Socket", result);
    }
}

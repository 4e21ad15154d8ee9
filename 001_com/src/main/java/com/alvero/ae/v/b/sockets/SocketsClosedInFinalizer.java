/*
 * Reports socket connections of the System.Net.Sockets.Socket class that the description says were
 * closed in Finalize(). The constructor registers title and key with ResourceTask, and
 * defineColumns shows address, class and opening stack from the "Socket" kind. findInstances
 * supplies the rows.
 */
package com.alvero.ae.v.b.sockets;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.inspection.ui.resources.ColumnBuilder;
import com.alvero.inspection.ui.resources.ResourceTask;
import com.alvero.snapshot.DatabaseTable;

import java.util.ArrayList;

public final class SocketsClosedInFinalizer extends ResourceTask {
    public SocketsClosedInFinalizer(@NotNull Session session, @NotNull DatabaseTable group, @NotNull InspectionPanel panel) {
        super(session, "Socket connection closed in finalizer", "socket-connection-closed-in-finalizer", group, panel);
    }

    @Override
    protected void defineColumns(ColumnBuilder builder) {
        // Sockets show an Address field where the file tasks show Path, and all three columns read
        // the "Socket" kind.
        builder.addColumn("Socket Address", "Address", "Socket");
        builder.addColumn("Socket Class", "Class", "Socket");
        builder.addStackColumn("Socket Open Stack", "Socket");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find socket connections which have been closed in their Finalize() method.\n" +
               "Instances of System.Net.Sockets.Socket are tracked.\n" +
               "\n" +
               "Possible problems: incorrect code; resource leak.\n" +
               "\n" +
               "Recommendation: analyze the code which creates the sockets and ensure that Close() is explicitly called in finally block.";
    }

    @Override
    protected void findInstances(@NotNull ArrayList<ResourceTask.Instance> result) {
        // Like FilesClosedInFinalizer, this passes a class name as the third argument, which the
        // not-closed socket task leaves out.
        collectInstances("Socket", result, "System.Net.Sockets.Socket");
    }
}

/*
 * Reports socket connections that were closed in their finalizer. It passes the "Socket" resource
 * name and two class names to the inherited finalizer collector. configure shows address, class
 * and open stack read from the same "Socket" records.
 */
package com.alvero.ae.v.b.socket;

import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;

import java.util.ArrayList;

public final class SocketClosedInFinalizer extends BackTraceInspection {

    public SocketClosedInFinalizer(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
        super(serviceComponent, "Socket connection closed in finalizer", "socket-connection-closed-in-finalizer", db, panel);
    }

    @Override
    protected void configure(BackTraceTab tab) {
        // The address column reads an "Address" field, where the file inspections read "Path"; the
        // resource name must still match the one used in collect.
        tab.addColumns("Socket Address", "Address", "Socket");
        tab.addColumns("Socket Class", "Class", "Socket");
        tab.addOpenEntries("Socket Open Stack", "Socket");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find socket connections which have been closed in their finalize() method.\n" +
                "Connected client sockets (java.net.Socket()) and sockets returned by ServerSocket.accept() are tracked.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the sockets " +
                "and ensure that close() is explicitly called in finally block, " +
                "or use the try-with-resources statement.";
    }

    @Override
    protected void collect(@NotNull ArrayList<ResultNode> result) {
        // The class names are plain strings rather than class literals, so the compiler cannot
        // catch a misspelling. Listing SocketChannelImpl, the JDK implementation class behind
        // SocketChannel, extends the check beyond java.net.Socket.
        addFinalizers("Socket", result, "java.net.Socket", "sun.nio.ch.SocketChannelImpl");
    }
}

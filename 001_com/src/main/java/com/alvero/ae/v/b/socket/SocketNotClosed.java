/*
 * Reports socket connections that have no recorded close, by passing the "Socket" resource name to
 * the inherited open/close range collector. Unlike FileNotClosed, no candidates are filtered out
 * afterwards. Every node the collector adds to result is reported as is.
 */
package com.alvero.ae.v.b.socket;

import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;

import java.util.ArrayList;

public final class SocketNotClosed extends BackTraceInspection {

    public SocketNotClosed(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
        super(serviceComponent, "Not closed socket connections", "socket-connection-not-closed", db, panel);
    }

    @Override
    protected void configure(BackTraceTab tab) {
        // The address, class and open-stack entries all read "Socket" records, the same name
        // collect passes on.
        tab.addColumns("Socket Address", "Address", "Socket");
        tab.addColumns("Socket Class", "Class", "Socket");
        tab.addOpenEntries("Socket Open Stack", "Socket");

    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find socket connections which have not been closed so far.\n" +
                "Connected client sockets (java.net.Socket()) and sockets returned by ServerSocket.accept() are tracked.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the sockets\n" +
                "and ensure that close() is explicitly called in finally block, " +
                "or use the try-with-resources statement.";
    }

    @Override
    protected void collect(@NotNull ArrayList<ResultNode> result) {
        // The collector writes straight into result; there are no standard-stream-style exceptions
        // to skip for sockets.
        addOpenCloseRange("Socket", result);
    }
}

/*
 * Reports socket connections that, per the description text, were opened but saw no read or write.
 * It does this by passing the "Socket" resource name to the inherited addReferencedFromOpen
 * collector. configure shows address, class and open stack for those same records.
 */
package com.alvero.ae.v.b.socket;

import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;

import java.util.ArrayList;

public final class SocketOpenedNotUsed extends BackTraceInspection {

    public SocketOpenedNotUsed(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
        super(serviceComponent, "Socket connection opened but not used", "socket-connection-not-used", db, panel);
    }

    @Override
    protected void configure(BackTraceTab tab) {
        // Keep these column sources aligned with the resource name given to addReferencedFromOpen,
        // or the columns will not describe the rows being listed.
        tab.addColumns("Socket Address", "Address", "Socket");
        tab.addColumns("Socket Class", "Class", "Socket");
        tab.addOpenEntries("Socket Open Stack", "Socket");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find socket connections which have been opened but " +
                "no read/write operations have been performed.\n" +
                "Connected client sockets (java.net.Socket()) and sockets returned by ServerSocket.accept() are tracked.\n\n" +
                "Possible problems: incorrect code.\n\n" +
                "Recommendation: examine how the sockets are created and accessed.";
    }

    @Override
    protected void collect(@NotNull ArrayList<ResultNode> result) {
        // Only the resource name differs from FileOpenedNotUsed; how an unused connection is
        // recognised is decided by the inherited collector.
        addReferencedFromOpen("Socket", result);
    }
}

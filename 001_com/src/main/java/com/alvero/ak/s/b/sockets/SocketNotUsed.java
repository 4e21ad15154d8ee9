/*
 * Inspection that lists socket connections which, by its description, were opened but had no read
 * or write, showing address, class and opening stack. The base class receives a title and an id,
 * and the overrides supply the columns, the help text and the findings.
 */
package com.alvero.ak.s.b.sockets;

import com.alvero.analysis.inspections.probe.BackTraceInspection;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class SocketNotUsed extends BackTraceInspection {

  public SocketNotUsed(@NotNull AppComponent2 app, @NotNull Database db,
      @NotNull InspectionPanel2 panel) {
    super(app, "Socket connection opened but not used", "socket-connection-not-used", db, panel);
  }

  @Override protected void defineColumns(BackTraceView view) {
    view.addColumns("Socket Address", "Address", "Socket");
    view.addColumns("Socket Class", "Class", "Socket");
    view.addOpenFrames("Socket Open Stack", "Socket");
  }

  @Override protected @NotNull String getDescription() {
    // The second line, naming the tracked socket kinds, is the same text used by SocketNotClosed
    // and SocketClosedInFinalizer.
    return "Find socket connections which have been opened but no read/write operations have been "
        +
        "performed.\n"
        + "Connected client sockets (java.net.Socket()) and sockets returned by "
        + "ServerSocket.accept() are tracked.\n\n"
        + "Possible problems: incorrect code.\n\n"
        + "Recommendation: examine how the sockets are created and accessed.";
  }

  @Override protected void collectFindings(@NotNull ArrayList<Finding> matches) {
    // Passes the "Socket" kind used by the columns.
    collectUnused("Socket", matches);
  }
}

/*
 * Inspection that lists socket connections which, per its description, were closed in their
 * finalize() method, showing address, class and opening stack. The base class takes a title and an
 * id, and the overrides supply the columns, the help text and the findings.
 */
package com.alvero.ak.s.b.sockets;

import com.alvero.analysis.inspections.probe.BackTraceInspection;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class SocketClosedInFinalizer extends BackTraceInspection {

  public SocketClosedInFinalizer(@NotNull AppComponent2 app, @NotNull Database db,
      @NotNull InspectionPanel2 panel) {
    super(
        app, "Socket connection closed in finalizer", "socket-connection-closed-in-finalizer",
        db, panel);
  }

  @Override protected void defineColumns(BackTraceView view) {
    // Socket columns read an "Address" field where the file inspections read "Path"; all three use
    // the kind "Socket".
    view.addColumns("Socket Address", "Address", "Socket");
    view.addColumns("Socket Class", "Class", "Socket");
    view.addOpenFrames("Socket Open Stack", "Socket");
  }

  @Override protected @NotNull String getDescription() {
    return "Find socket connections which have been closed in their finalize() method.\n"
        + "Connected client sockets (java.net.Socket()) and sockets returned by "
        + "ServerSocket.accept() are tracked.\n\n"
        + "Possible problems: incorrect code; resource leak.\n\n"
        + "Recommendation: analyze the code which creates the sockets and ensure that close() is "
        + "explicitly called in finally block, or use the try-with-resources statement.";
  }

  @Override protected void collectFindings(@NotNull ArrayList<Finding> matches) {
    // Class names are given as plain strings, covering java.net.Socket and
    // sun.nio.ch.SocketChannelImpl under the same "Socket" kind.
    collectByClassNames(
        "Socket", matches, "java.net.Socket", "sun.nio.ch.SocketChannelImpl");
  }
}

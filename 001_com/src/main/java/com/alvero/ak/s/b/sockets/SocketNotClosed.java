/*
 * Inspection that lists socket connections reported as not closed, with address, class and opening
 * stack. The constructor hands the base class a title and an id, and the overrides give the
 * columns, the help text and the findings.
 */
package com.alvero.ak.s.b.sockets;

import com.alvero.analysis.inspections.probe.BackTraceInspection;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class SocketNotClosed extends BackTraceInspection {

  public SocketNotClosed(@NotNull AppComponent2 app, @NotNull Database db,
      @NotNull InspectionPanel2 panel) {
    super(app, "Not closed socket connections", "socket-connection-not-closed", db, panel);
  }

  /**
   * Every column, including the open-stack one, is tied to the kind "Socket", the same key
   * collectUnclosed receives below.
   */
  @Override protected void defineColumns(BackTraceView view) {
    view.addColumns("Socket Address", "Address", "Socket");
    view.addColumns("Socket Class", "Class", "Socket");
    view.addOpenFrames("Socket Open Stack", "Socket");
  }

  @Override protected @NotNull String getDescription() {
    return "Find socket connections which have not been closed so far.\n"
        + "Connected client sockets (java.net.Socket()) and sockets returned by "
        + "ServerSocket.accept() are tracked.\n\n"
        + "Possible problems: incorrect code; resource leak.\n\n"
        + "Recommendation: analyze the code which creates the sockets\n"
        + "and ensure that close() is explicitly called in finally block, "
        + "or use the try-with-resources statement.";
  }

  @Override protected void collectFindings(@NotNull ArrayList<Finding> matches) {
    // Unlike the file variant, nothing is filtered here; matches is handed straight to
    // collectUnclosed.
    collectUnclosed("Socket", matches);
  }
}

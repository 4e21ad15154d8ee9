/*
 * Inspection that lists file objects whose open attempt failed, with path, the recorded exception
 * text, class and opening stack. Unlike the other file inspections it runs its own ObjectScanner
 * and keeps only the open-failure callbacks whose second table has a value at the given row.
 */
package com.alvero.ak.s.b.files;

import com.alvero.analysis.inspections.probe.BackTraceInspection;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.probe.backtrace.ObjectScanner;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.EventTable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class FilesFailedToOpen extends BackTraceInspection {

  public FilesFailedToOpen(@NotNull AppComponent2 app, @NotNull Database db,
      @NotNull InspectionPanel2 panel) {
    super(app, "Files failed to open", "files-failed-to-open", db, panel);
  }

  @Override protected void defineColumns(BackTraceView view) {
    view.addColumns("File Path", "Path", "File");
    // This column reads exception_str from the "File.Open" kind rather than "File", so it shows
    // data from the open event, not from the file object.
    view.addColumns("Open Exception", "exception_str", "File.Open");
    view.addColumns("File Class", "Class", "File");
    view.addOpenFrames("File Open Stack", "File");
  }

  @Override protected @NotNull String getDescription() {
    return "Find file streams and random access files which failed to open.\n\n"
        + "Possible problems: in general, not necessarily a problem. However, this information can "
        + "be helpful to understand application logic.";
  }

  @Override protected void collectFindings(@NotNull ArrayList<Finding> matches) {
    new ObjectScanner(app.registry(), "File", "Open") {
      @Override protected void matchOpenFailure(
          @NotNull EventTable e1, @NotNull EventTable e2, int r1, int r2) {
        if (e2.hasValueAt(r2)) {
          matches.add(new Match(e1, r1));
        }
      }
    };
  }
}

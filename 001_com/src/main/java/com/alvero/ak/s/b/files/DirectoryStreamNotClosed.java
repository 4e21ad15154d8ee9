/*
 * Inspection that lists directory streams reported as not closed, with their path, class and the
 * stack where each was opened. The constructor hands a title and an id to the base class, and the
 * three overrides supply the table columns, the help text and the findings.
 */
package com.alvero.ak.s.b.files;

import com.alvero.analysis.inspections.probe.BackTraceInspection;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class DirectoryStreamNotClosed extends BackTraceInspection {

  public DirectoryStreamNotClosed(@NotNull AppComponent2 app, @NotNull Database db,
      @NotNull InspectionPanel2 panel) {
    super(app, "Not closed directory streams", "directory-streams-not-closed", db, panel);
  }

  /**
   * Each column names a header, a field to show and the object kind "Directory Stream"; the
   * open-stack column takes only a header and that kind.
   */
  @Override protected void defineColumns(BackTraceView view) {
    view.addColumns("Directory", "Path", "Directory Stream");
    view.addColumns("Stream Class", "Class", "Directory Stream");
    view.addOpenFrames("Stream Open Stack", "Directory Stream");
  }

  @Override protected @NotNull String getDescription() {
    return "Find directory streams which have not been closed so far.\n\n"
        + "Possible problems: incorrect code; resource leak.\n\n"
        + "Recommendation: analyze the code which creates the directory streams and ensure that "
        + "close() is explicitly called in finally block, or use the try-with-resources statement.";
  }

  @Override protected void collectFindings(@NotNull ArrayList<Finding> matches) {
    collectUnclosed("Directory Stream", matches);
  }
}

/*
 * Inspection that lists file objects which, by its description, were opened but never read from or
 * written to, showing path, class and opening stack. The constructor gives the base class a title
 * and an id, and the overrides supply the columns, the help text and the findings.
 */
package com.alvero.ak.s.b.files;

import com.alvero.analysis.inspections.probe.BackTraceInspection;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class FilesNotUsed extends BackTraceInspection {

  public FilesNotUsed(@NotNull AppComponent2 app, @NotNull Database db,
      @NotNull InspectionPanel2 panel) {
    super(app, "Files opened but not used", "files-not-used", db, panel);
  }

  @Override protected void defineColumns(BackTraceView view) {
    view.addColumns("File Path", "Path", "File");
    view.addColumns("File Class", "Class", "File");
    view.addOpenFrames("File Open Stack", "File");
  }

  @Override protected @NotNull String getDescription() {
    return "Find file streams and random access files which have been opened but no read/write"
        + " operations have been performed.\n\n"
        + "Possible problems: incorrect code.\n\n"
        + "Recommendation: examine how the file objects are created and accessed.";
  }

  @Override protected void collectFindings(@NotNull ArrayList<Finding> matches) {
    // Delegates to collectUnused with the same "File" kind used by all three columns.
    collectUnused("File", matches);
  }
}

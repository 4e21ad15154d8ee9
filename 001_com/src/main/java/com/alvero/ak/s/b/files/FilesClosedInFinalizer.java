/*
 * Inspection that lists file objects of three JDK classes which, per its description, were closed
 * in their finalize() method, showing path, class and opening stack. The base class gets a title
 * and an id, and the overrides give the columns, the help text and the findings.
 */
package com.alvero.ak.s.b.files;

import com.alvero.analysis.inspections.probe.BackTraceInspection;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class FilesClosedInFinalizer extends BackTraceInspection {

  public FilesClosedInFinalizer(@NotNull AppComponent2 app, @NotNull Database db,
      @NotNull InspectionPanel2 panel) {
    super(app, "Files closed in finalizer", "files-closed-in-finalizer", db, panel);
  }

  @Override protected void defineColumns(BackTraceView view) {
    view.addColumns("File Path", "Path", "File");
    view.addColumns("File Class", "Class", "File");
    view.addOpenFrames("File Open Stack", "File");
  }

  @Override protected @NotNull String getDescription() {
    return "Find file streams and random access files which have been closed in their finalize() "
        + "method.\n\n"
        + "Possible problems: incorrect code; resource leak.\n\n"
        + "Recommendation: analyze the code which creates the file objects and ensure that close() "
        + "is explicitly called in finally block, or use the try-with-resources statement.";
  }

  @Override protected void collectFindings(@NotNull ArrayList<Finding> matches) {
    // Passes the kind "File" and three class names as filters; getName() yields the fully
    // qualified names, for example "java.io.FileInputStream" rather than the simple name.
    collectByClassNames("File", matches, FileInputStream.class.getName(),
        FileOutputStream.class.getName(), RandomAccessFile.class.getName());
  }
}

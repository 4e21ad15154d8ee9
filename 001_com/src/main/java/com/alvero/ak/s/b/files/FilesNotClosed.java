/*
 * Inspection that lists file objects reported as not closed, leaving out the three standard
 * streams. It gathers all unclosed "File" findings into a temporary list, then copies across each
 * one whose path string is not a standard-stream marker.
 */
package com.alvero.ak.s.b.files;

import com.alvero.analysis.inspections.probe.BackTraceInspection;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.StringColumn;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class FilesNotClosed extends BackTraceInspection {

  public FilesNotClosed(@NotNull AppComponent2 app, @NotNull Database db,
      @NotNull InspectionPanel2 panel) {
    super(app, "Not closed files", "files-not-closed", db, panel);
  }

  @Override protected void defineColumns(BackTraceView view) {
    view.addColumns("File Path", "Path", "File");
    view.addColumns("File Class", "Class", "File");
    view.addOpenFrames("File Open Stack", "File");
  }

  @Override protected @NotNull String getDescription() {
    return "Find file streams and random access files which have not been closed so far.\n\n"
        + "Possible problems: incorrect code; resource leak.\n\n"
        + "Recommendation: analyze the code which creates the file objects and ensure that close() "
        + "is explicitly called in finally block, or use the try-with-resources statement.";
  }

  @Override protected void collectFindings(@NotNull ArrayList<Finding> matches) {
    // Collecting into a separate list lets the filter below drop entries before anything reaches
    // matches.
    ArrayList<Finding> all = new ArrayList<>();
    collectUnclosed("File", all);
    for (Finding finding : all) {
      StringColumn pathColumn = finding.getMatch().table.getStringColumn();
      // Without a string column the path cannot be checked, so the finding is kept.
      if (pathColumn == null) {
        matches.add(finding);
      } else {
        // A missing value becomes "", which matches no marker, so such findings are kept; for
        // example "data.txt" is kept and "<System.out>" is dropped.
        String path = pathColumn.getStringOrDefault(finding.getMatch().row, "");
        // System.in/out/err are reported like open files; skip them
        if (!path.equals("<System.in>") && !path.equals("<System.out>")
            && !path.equals("<System.err>")) {
          matches.add(finding);
        }
      }
    }
  }
}

/*
 * Lists file rows whose matching Open row is set, to help explain how an application opens files.
 * Unlike its sibling tasks, it walks rows itself with a RowScanner over File and Open and adds a
 * RowInstance for each hit.
 */
package com.alvero.ae.v.b.files;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.inspection.ui.resources.ColumnBuilder;
import com.alvero.inspection.ui.resources.ResourceTask;
import com.alvero.inspection.ui.resources.RowScanner;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.Row;

import java.util.ArrayList;

public final class FilesFailedToOpen extends ResourceTask {
    public FilesFailedToOpen(@NotNull Session session, @NotNull DatabaseTable group, @NotNull InspectionPanel panel) {
        super(session, "Files failed to open", "files-failed-to-open", group, panel);
    }

    @Override
    protected void defineColumns(ColumnBuilder builder) {
        builder.addColumn("File Path", "Path", "File");
        // The exception text is read from File.Open, the same row that findInstances checks, not
        // from File.
        builder.addColumn("Open Exception", "exception_str", "File.Open");
        builder.addColumn("File Class", "Class", "File");
        builder.addStackColumn("File Open Stack", "File");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find file streams and random access files which failed to open.\n" +
               "\n" +
               "Possible problems: in general, not necessarily a problem. However, this information can be helpful to understand application logic.";
    }

    @Override
    protected void findInstances(@NotNull final ArrayList<ResourceTask.Instance> result) {
        // The scanner is not stored, so its only output is what visit adds to result, which the
        // anonymous class captures.
        new RowScanner(session.getSnapshot(), "File", "Open") {
            @Override
            protected void visit(@NotNull Row fileRow, @NotNull Row openRow, int expectedRows, int rowIndex) {
                // If openRow is set at rowIndex 3, that file row is added once with expectedRows
                // kept, and unset indexes add nothing.
                if (openRow.isSet(rowIndex)) {
                    result.add(new ResourceTask.RowInstance(fileRow, expectedRows));
                }
            }
        };
    }
}

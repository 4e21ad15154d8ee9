/*
 * Lists file objects of the System.IO.FileStream class that the description says were closed in
 * their Finalize() method. ResourceTask drives the task: the constructor supplies title and key,
 * defineColumns the table layout, and findInstances the matching rows.
 */
package com.alvero.ae.v.b.files;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.inspection.ui.resources.ColumnBuilder;
import com.alvero.inspection.ui.resources.ResourceTask;
import com.alvero.snapshot.DatabaseTable;

import java.util.ArrayList;

public final class FilesClosedInFinalizer extends ResourceTask {
    public FilesClosedInFinalizer(@NotNull Session session, @NotNull DatabaseTable group, @NotNull InspectionPanel panel) {
        super(session, "Files closed in finalizer", "files-closed-in-finalizer", group, panel);
    }

    @Override
    protected void defineColumns(ColumnBuilder builder) {
        // Path, class and opening stack all come from the "File" kind, the same kind collected in
        // findInstances.
        builder.addColumn("File Path", "Path", "File");
        builder.addColumn("File Class", "Class", "File");
        builder.addStackColumn("File Open Stack", "File");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find instances of System.IO.FileStream which have been closed in their Finalize() method.\n" +
               "\n" +
               "Possible problems: incorrect code; resource leak.\n" +
               "\n" +
               "Recommendation: analyze the code which creates the file objects and ensure that Close() is explicitly called in finally block.";
    }

    @Override
    protected void findInstances(@NotNull ArrayList<ResourceTask.Instance> result) {
        // Passes System.IO.FileStream as an extra argument, which the not-closed and not-used file
        // tasks do not.
        collectInstances("File", result, "System.IO.FileStream");
    }
}

/*
 * Lists files that the description says were opened but never read or written. The constructor
 * registers title and key with ResourceTask, and defineColumns lays out path, class and opening
 * stack for the "File" kind. findInstances hands selection to the inherited collectNotUsed.
 */
package com.alvero.ae.v.b.files;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.inspection.ui.resources.ColumnBuilder;
import com.alvero.inspection.ui.resources.ResourceTask;
import com.alvero.snapshot.DatabaseTable;

import java.util.ArrayList;

public final class FilesNotUsed extends ResourceTask {
    public FilesNotUsed(@NotNull Session session, @NotNull DatabaseTable group, @NotNull InspectionPanel panel) {
        super(session, "Files opened but not used", "files-not-used", group, panel);
    }

    @Override
    protected void defineColumns(ColumnBuilder builder) {
        builder.addColumn("File Path", "Path", "File");
        builder.addColumn("File Class", "Class", "File");
        builder.addStackColumn("File Open Stack", "File");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find instances of System.IO.FileStream which have been opened but no read/write operations have been performed.\n" +
               "\n" +
               "Possible problems: incorrect code.\n" +
               "\n" +
               "Recommendation: examine how the file objects are created and accessed.";
    }

    @Override
    protected void findInstances(@NotNull ArrayList<ResourceTask.Instance> result) {
        // Selection happens entirely in collectNotUsed, and this task adds no filter of its own,
        // unlike FilesNotClosed.
        collectNotUsed("File", result);
    }
}

/*
 * Reports directory streams that the snapshot still shows as not closed, as one inspection task.
 * The constructor gives ResourceTask the title and key. defineColumns sets what each row shows,
 * and findInstances fills the result list that the base class receives.
 */
package com.alvero.ae.v.b.files;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.inspection.ui.resources.ColumnBuilder;
import com.alvero.inspection.ui.resources.ResourceTask;
import com.alvero.snapshot.DatabaseTable;

import java.util.ArrayList;

public final class DirectoryStreamsNotClosed extends ResourceTask {
    public DirectoryStreamsNotClosed(@NotNull Session session, @NotNull DatabaseTable group, @NotNull InspectionPanel panel) {
        super(session, "Not closed directory streams", "directory-streams-not-closed", group, panel);
    }

    @Override
    protected void defineColumns(ColumnBuilder builder) {
        // Each column's last argument is the same "Directory Stream" kind that findInstances
        // collects, so rename them together.
        builder.addColumn("Directory", "Path", "Directory Stream");
        builder.addColumn("Stream Class", "Class", "Directory Stream");
        builder.addStackColumn("Stream Open Stack", "Directory Stream");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find directory streams which have not been closed so far.\n" +
               "\n" +
               "Possible problems: incorrect code; resource leak.\n" +
               "\n" +
               "Recommendation: analyze the code which creates the directory streams and ensure that close() is explicitly called in finally block, or use the try-with-resources statement.";
    }

    @Override
    protected void findInstances(@NotNull ArrayList<ResourceTask.Instance> result) {
        // No class name is passed here, unlike the finalizer tasks, which add one as a third
        // argument.
        collectInstances("Directory Stream", result);
    }
}

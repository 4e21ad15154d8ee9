/*
 * Reports open file objects except the three standard streams. findInstances first gathers every
 * File instance into a scratch list. It then copies across each one whose recorded name is not a
 * standard-stream name.
 */
package com.alvero.ae.v.b.files;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.inspection.ui.resources.ColumnBuilder;
import com.alvero.inspection.ui.resources.ResourceTask;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.StringValueField;

import java.util.ArrayList;

public final class FilesNotClosed extends ResourceTask {
    public FilesNotClosed(@NotNull Session session, @NotNull DatabaseTable group, @NotNull InspectionPanel panel) {
        super(session, "Not closed files", "files-not-closed", group, panel);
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
        return "Find instances of System.IO.FileStream which have not been closed so far.\n" +
               "\n" +
               "Possible problems: incorrect code; resource leak.\n" +
               "\n" +
               "Recommendation: analyze the code which creates the file objects and ensure that Close() is explicitly called in finally block.";
    }

    @Override
    protected void findInstances(@NotNull ArrayList<ResourceTask.Instance> result) {
        // Collecting into a scratch list keeps unfiltered instances out of result until each has
        // been checked.
        ArrayList<ResourceTask.Instance> all = new ArrayList<ResourceTask.Instance>();
        collectInstances("File", all);
        for (int i = 0, n = all.size(); i < n; i++) {
            ResourceTask.Instance instance = all.get(i);
            // The name comes from the string field of the instance's column at the instance's
            // index, and when the column has no string field the instance is kept.
            StringValueField namesField = instance.getRef().column.getStringField();
            if (namesField != null) {
                // A missing value becomes "", which matches none of the names, so that file is
                // still reported. The match is exact and case-sensitive: "<System.out>" is skipped
                // while "/tmp/app.log" is added.
                String fileName = namesField.getValueOrDefault(instance.getRef().index, "");
                // the standard streams are never expected to be closed
                if (fileName.equals("<System.in>") || fileName.equals("<System.out>") || fileName.equals("<System.err>")) {
                    continue;
                }
            }
            result.add(instance);
        }
    }
}

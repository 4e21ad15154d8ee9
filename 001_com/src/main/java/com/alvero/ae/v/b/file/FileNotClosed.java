/*
 * Lists file objects that were opened but have no recorded close, leaving out the three standard
 * streams. collect first gathers candidates from the inherited open/close range collector into a
 * temporary list. It then copies each one into result unless its path text is one of the markers
 * for System.in, System.out or System.err.
 */
package com.alvero.ae.v.b.file;

import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.StringColumn;

import java.util.ArrayList;

public final class FileNotClosed extends BackTraceInspection {

    public FileNotClosed(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
        super(serviceComponent, "Not closed files", "files-not-closed", db, panel);
    }

    @Override
    protected void configure(BackTraceTab tab) {
        tab.addColumns("File Path", "Path", "File");
        tab.addColumns("File Class", "Class", "File");
        tab.addOpenEntries("File Open Stack", "File");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find file streams and random access files which have not been closed so far.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the file objects " +
                "and ensure that close() is explicitly called in finally block, " +
                "or use the try-with-resources statement.";
    }

    @Override
    protected void collect(@NotNull ArrayList<ResultNode> result) {
        // Candidates go into a separate list so the standard streams can be removed before
        // anything reaches result.
        ArrayList<ResultNode> files = new ArrayList<>();
        addOpenCloseRange("File", files);
        for (ResultNode node : files) {
            // requireObject() supplies the node's table and row index; the path text is read from
            // that table's first exception column, which may be null.
            StringColumn filePath = node.requireObject().table.getFirstExceptionColumn();
            // When the table has no such column, the check is skipped and the node is reported.
            if (filePath != null) {
                // A missing value becomes the empty string, which matches none of the three
                // markers, so that file is still reported.
                String filePathText = filePath.getStringOrDefault(node.requireObject().index, "");
                // Skip the standard streams
                if (filePathText.equals("<System.in>") ||
                        filePathText.equals("<System.out>") ||
                        filePathText.equals("<System.err>")
                        ) {
                    continue;
                }
            }
            result.add(node);
        }
    }
}

/*
 * Lists file objects whose open attempt ended with an exception. collect walks the links between
 * the File resource table and its Open event table through an anonymous ReferenceWalker. Each
 * visited pair whose open row carries an exception becomes a result row pointing at the file
 * record. configure adds an extra column, read from the File.Open event table, next to the path
 * and class.
 */
package com.alvero.ae.v.b.file;

import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.ReferenceWalker;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventTable;

import java.util.ArrayList;

public final class FileFailedToOpen extends BackTraceInspection {

    public FileFailedToOpen(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
        super(serviceComponent, "Files failed to open", "files-failed-to-open", db, panel);
    }

    @Override
    protected void configure(BackTraceTab tab) {
        tab.addColumns("File Path", "Path", "File");
        // Unlike the other columns, this one takes exception_str from the File.Open event table
        // rather than the File table, so it shows why the open failed.
        tab.addColumns("Open Exception", "exception_str", "File.Open");
        tab.addColumns("File Class", "Class", "File");
        tab.addOpenEntries("File Open Stack", "File");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find file streams and random access files which failed to open.\n\n" +
                "Possible problems: in general, not necessarily a problem. However, this information can be helpful to understand application logic.";
    }

    @Override
    protected void collect(@NotNull final ArrayList<ResultNode> result) {
        // Constructing the walker performs the traversal
        new ReferenceWalker(db.getState(), "File", "Open") {
            @Override
            protected void visit(@NotNull EventTable resourceTable, @NotNull EventTable openTable, int resourceRow, int openRow) {
                // Only failed opens are kept. The node refers to resourceTable and resourceRow, so
                // the result row is the file itself rather than its open event.
                if (openTable.hasException(openRow)) {
                    result.add(new RowNode(resourceTable, resourceRow));
                }
            }
        };
    }
}

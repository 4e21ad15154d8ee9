/*
 * Reports file streams and random access files that were closed inside their finalizer. collect
 * passes the "File" resource name and three fully qualified class names to the inherited finalizer
 * collector. configure reads path, class and open stack from the same "File" records, so the table
 * and the collected rows must keep that shared name.
 */
package com.alvero.ae.v.b.file;

import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class FileClosedInFinalizer extends BackTraceInspection {

    public FileClosedInFinalizer(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
        super(serviceComponent, "Files closed in finalizer", "files-closed-in-finalizer", db, panel);
    }

    @Override
    protected void configure(BackTraceTab tab) {
        // The column source "File" has to stay in step with the first argument of addFinalizers in
        // collect.
        tab.addColumns("File Path", "Path", "File");
        tab.addColumns("File Class", "Class", "File");
        tab.addOpenEntries("File Open Stack", "File");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find file streams and random access files which have been closed in their finalize() method.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the file objects " +
                "and ensure that close() is explicitly called in finally block, " +
                "or use the try-with-resources statement.";
    }

    @Override
    protected void collect(@NotNull ArrayList<ResultNode> result) {
        // getName() on the class literals yields names such as java.io.FileInputStream, so the
        // filter matches the string form used for the socket classes. Only these three classes are
        // passed, so other file-related types are not considered here.
        addFinalizers(
                "File",
                result,
                FileInputStream.class.getName(),
                FileOutputStream.class.getName(),
                RandomAccessFile.class.getName()
        );
    }
}

/*
 * Defines an inspection that lists directory streams recorded in the snapshot database with no
 * matching close. It does this by handing the "Directory Stream" resource name to the inherited
 * open/close range collector. The constructor registers the title and identifier, configure lays
 * out the result table, and collect fills the result list.
 */
package com.alvero.ae.v.b.file;

import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;

import java.util.ArrayList;

public final class DirectoryStreamNotClosed extends BackTraceInspection {

    public DirectoryStreamNotClosed(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
        super(serviceComponent, "Not closed directory streams", "directory-streams-not-closed", db, panel);
    }

    @Override
    protected void configure(BackTraceTab tab) {
        // Every column and the open-stack entry name "Directory Stream" as their source, which is
        // the same name collect passes on, so the displayed fields describe exactly the collected
        // records.
        tab.addColumns("Directory", "Path", "Directory Stream");
        tab.addColumns("Stream Class", "Class", "Directory Stream");
        tab.addOpenEntries("Stream Open Stack", "Directory Stream");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find directory streams which have not been closed so far.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the directory streams " +
                "and ensure that close() is explicitly called in finally block, " +
                "or use the try-with-resources statement.";
    }

    @Override
    protected void collect(@NotNull ArrayList<ResultNode> result) {
        // Filtering is left entirely to the inherited collector; no rows are dropped here.
        addOpenCloseRange("Directory Stream", result);
    }
}

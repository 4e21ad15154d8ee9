/*
 * Reports file streams and random access files that, per the description text, were opened but
 * never read or written. It does this by passing the "File" resource name to the inherited
 * addReferencedFromOpen collector. configure shows path, class and open stack for that same
 * resource name.
 */
package com.alvero.ae.v.b.file;

import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;

import java.util.ArrayList;

public final class FileOpenedNotUsed extends BackTraceInspection {

    public FileOpenedNotUsed(@NotNull ServiceComponent serviceComponent, @NotNull Database db, @NotNull InspectionPanel2 panel) {
        super(serviceComponent, "Files opened but not used", "files-not-used", db, panel);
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
        return "Find file streams and random access files which have been opened but no read/write operations have been performed.\n\n" +
                "Possible problems: incorrect code.\n\n" +
                "Recommendation: examine how the file objects are created and accessed.";
    }

    @Override
    protected void collect(@NotNull ArrayList<ResultNode> result) {
        // The selection logic lives entirely in the inherited collector; this class only supplies
        // the resource name and the table layout.
        addReferencedFromOpen("File", result);
    }
}

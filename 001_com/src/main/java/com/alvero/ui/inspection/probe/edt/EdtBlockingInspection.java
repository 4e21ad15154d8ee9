package com.alvero.ui.inspection.probe.edt;

import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;

import java.util.ArrayList;

/**
 * Reports entries of the "Long AWT Event" table that are selected by addLastingObjects.
 */
public final class EdtBlockingInspection extends BackTraceInspection {

  public EdtBlockingInspection(
      @NotNull ServiceComponent component, @NotNull Database database, @NotNull InspectionPanel2 inspectionPanel) {
    super(component, "Long AWT/Swing events causing UI irresponsiveness", "long-awt-events", database, inspectionPanel);
  }

  @Override
  protected void configure(BackTraceTab tab) {
    // Both columns read the "Long AWT Event" table, the same table findResults searches, so
    // renaming it means changing both places.
    tab.addColumns("Event Class", "Event Class", "Long AWT Event");
    tab.addColumns("Runnable Class", "Runnable Class", "Long AWT Event");
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "If a long operation is performed directly in the event queue thread, UI may become irresponsive:"
        + " do not redraw, do not accept user input etc."
        + "\n\nGood practice is to perform long operations in a separate thread, and"
        + " use the event queue to present prepared results only."
        + "\n\nRecommendation: select problematic AWT event in probes table and apply \"Estimate CPU Usage\".";
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    // The events that addLastingObjects selects from "Long AWT Event" with the limit 300 become
    // results. Changing 300 changes which events are reported.
    addLastingObjects(snapshot.getState().getEvents().findTable("Long AWT Event"), results, 300);
  }
}

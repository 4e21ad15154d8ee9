/*
 * Supplies the live CPU call-tree content for the shared live-view card logic. The same tree is
 * built in sampling and tracing because createContent ignores its flag, and the allThreads choice
 * both reaches the tree builder and picks which of two settings keys it uses.
 */
package com.alvero.ak.live;

import com.alvero.actions.MenuFactory;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ak.alloc.AllocationSession;
import com.alvero.ak.alloc.CallTreeModels;
import com.alvero.di.AppComponent2;
import com.alvero.control.AgentClient;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.graph.SnapshotContext;
import com.alvero.ui.ColumnSettings;
import com.alvero.ui.MeasureKind;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class CallTreeView extends LiveView {

  public CallTreeView(
      @NotNull AppComponent2 session,
      @NotNull Database model,
      @NotNull AgentClient profilerData,
      @NotNull ViewSettings viewSettings,
      boolean allThreads) {
    super(session, model, profilerData, "Call tree", viewSettings, allThreads);
  }

  @Override
  protected JComponent createContent(boolean tracing) {
    // A fresh snapshot context over the shared model is made for each built view, and LiveView
    // builds at most one view per mode.
    final SnapshotContext snapshotContext = new SnapshotContext(model);
    return CallTreeModels.createView(
        session,
        model,
        false,
        allThreads,
        AllocationSession.create(snapshotContext, true, ColumnSettings.OWN_TIME_COLUMN_ENABLED),
        null,
        allThreads ? "live-call-tree-all-threads-together" : "live-call-tree-by-thread",
        new ExportSection("Live call tree"),
        MenuFactory.createFileToolsMenu(session),
        CallTreeModels.DEFAULT_OPTIONS,
        "",
        false,
        MeasureKind.CPU);
  }
}

/*
 * Supplies the call tree page of the CPU results views. The base class decides when to show it,
 * and this class only builds the panel: a CallTreePanel over the snapshot, with an own-time column
 * and CPU cost.
 */
package com.alvero.ae.results;

import com.alvero.actions.MenuFactory;
import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfileSource;
import com.alvero.ui.CostCategory;
import com.alvero.ui.CpuProfilingView;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.treetable.Palette;

import javax.swing.JComponent;

public final class CallTreeView extends ProfilingResultsView {
  public CallTreeView(@NotNull ServiceComponent session, @NotNull Database snapshot, @NotNull AgentSession service, boolean allThreadsTogether) {
    super(session, snapshot, service, "Call tree", allThreadsTogether);
  }

  @Override
  protected JComponent createComponent(boolean tracing) {
    ProfileSource source = new ProfileSource(snapshot);
    // The tracing flag is not used, so the sampling and tracing cards are built the same way. Only
    // the key string varies, by whether threads are merged or shown one by one.
    return CallTreePanel.create(
        session,
        snapshot,
        this.allThreadsTogether,
        CallContext.createColumns(source, true, CpuProfilingView.OWN_TIME_COLUMN),
        null,
        allThreadsTogether ? "live-call-tree-all-threads-together" : "live-call-tree-by-thread",
        new Palette("Live call tree"),
        MenuFactory.buildFileToolsMenu(session),
        CallTreePanel.ALL_THREADS_TAB,
        "",
        false,
        CostCategory.CPU
    );
  }

}

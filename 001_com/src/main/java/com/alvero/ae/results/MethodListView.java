/*
 * Supplies the method list page of the CPU results views. Unlike the other pages, it is useful in
 * call-counting mode too. It overrides the hint hook so that mode shows a MethodListPanel instead
 * of the base class's text, while sampling and tracing get a MethodListPanel2.
 */
package com.alvero.ae.results;

import com.alvero.actions.MenuFactory;
import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileSource;
import com.alvero.probe.db.CountColumn;
import com.alvero.probe.db.TimeColumn;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.methodlist.MethodListPanel;
import com.alvero.ae.methodlist.MethodListPanel2;
import com.alvero.ae.treetable.Palette;

import javax.swing.JComponent;

public final class MethodListView extends ProfilingResultsView {

  public MethodListView(@NotNull ServiceComponent session, @NotNull Database snapshot, @NotNull AgentSession status) {
    super(session, snapshot, status, "Method list", true);
  }

  @Override
  @NotNull
  protected JComponent createModeHint(@NotNull String tabName) {
    // The base class builds this once, when call-counting data first appears. The tab name
    // argument is not used here.
    ActionGroup actions = MenuFactory.buildFileToolsMenu(session);
    return new MethodListPanel(
        session,
        snapshot,
        "call-counting",
        new Palette("Call counting"),
        actions,
        "",
        CostCategory.CPU,
        null
    );
  }

  @Override
  protected JComponent createComponent(boolean tracing) {
    ProfileSource source = new ProfileSource(snapshot);
    TimeColumn totalTime = new TimeColumn(source);
    // Only the count column sees the tracing flag. The total time column, and the own-time column
    // derived from it, are the same in both modes.
    CountColumn count = new CountColumn(source, tracing);
    ActionGroup actions = MenuFactory.buildFileToolsMenu(session);
    return new MethodListPanel2(
        session,
        snapshot,
        CostCategory.CPU,
        new Metric[]{ totalTime, totalTime.createOwnTimeColumn(), count },
        null,
        "live-method-list",
        new Palette("Live method list"),
        actions,
        new MessageItem(ActionResources.cpuMethodList, "Method list"),
        "",
        false
    );
  }
}

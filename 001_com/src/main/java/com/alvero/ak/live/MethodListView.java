/*
 * Live method list that, unlike the other live views, also shows call-counting data. It overrides
 * the unavailable view with a call-counting method table. For sampling or tracing it builds a
 * table over call count, a metric derived from it, and call time.
 */
package com.alvero.ak.live;

import com.alvero.actions.MenuFactory;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ak.alloc.MethodListModel;
import com.alvero.ak.alloc.MethodListPanel;
import com.alvero.control.AgentClient;
import com.alvero.di.AppComponent2;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.graph.SnapshotContext;
import com.alvero.graph.query.CallCountMetric;
import com.alvero.graph.query.CallTimeMetric;
import com.alvero.graph.Metric;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.MeasureKind;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class MethodListView extends LiveView {

  public MethodListView(
      @NotNull AppComponent2 session,
      @NotNull Database model,
      @NotNull AgentClient profilerData,
      @NotNull ViewSettings viewSettings) {
    super(session, model, profilerData, "Method list", viewSettings, true);
  }

  @NotNull
  @Override
  protected JComponent createUnavailableView(@NotNull String message) {
    // Replaces the base class's text note, so call-counting mode shows real results here under the
    // "call-counting" settings key.
    final ActionGroup actions = MenuFactory.createFileToolsMenu(session);
    return new MethodListPanel(
        session,
        model,
        "call-counting",
        new ExportSection("Call counting"),
        actions, "",
        MeasureKind.CPU,
        null);
  }

  @Override
  protected JComponent createContent(boolean tracing) {
    final SnapshotContext snapshotContext = new SnapshotContext(model);
    final CallCountMetric callCountMetric = new CallCountMetric(snapshotContext);
    // Only the time metric receives the tracing flag; the two call-count metrics are the same in
    // both mode views.
    final CallTimeMetric timeMetric = new CallTimeMetric(snapshotContext, tracing);
    final ActionGroup actions = MenuFactory.createFileToolsMenu(session);
    // Column order follows the array: count, derived count, then time.
    return new MethodListModel(
        session,
        model,
        MeasureKind.CPU,
        new Metric[] {callCountMetric, callCountMetric.createDerivedMetric(), timeMetric},
        null,
        "live-method-list",
        new ExportSection("Live method list"),
        actions,
        new ActionInfo(ActionKind.METHOD_LIST, "Method list"),
        "",
        false);
  }
}

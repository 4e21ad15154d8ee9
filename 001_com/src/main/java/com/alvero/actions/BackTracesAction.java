/*
 * Builds call-tree panels of back traces, the call paths that lead to a chosen method, and opens
 * them as snapshot tabs. buildBackTraces picks the metrics, menu, tab id and action info from the
 * measure kind, then hands them with a method filter to a CallTreePanel. buildDiffBackTraces
 * builds the same kind of panel from caller-supplied metrics with fixed CPU settings.
 * performAction reads the window, method and measure kind from the action context, maps the kind
 * through MeasureModes.toCalleesMode, prepares temp dirs and adds the panel as a tab named after
 * the method.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.MethodFilters;
import com.alvero.graph.Metric;
import com.alvero.graph.SnapshotContext;
import com.alvero.graph.cpu.CpuSampleMetrics;
import com.alvero.graph.cpu.CpuTimeMetric;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.AllocationMetrics;
import com.alvero.alloc.ProfileStats;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKeys;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.TabbedWindow;
import com.alvero.appcontext.TempDirs;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.alloc.CallTreePanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.context.ContextKeys;
import com.alvero.export.ExportSection;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BackTracesAction extends RecordedCallTreeAction {

  /**
   * Used for CPU back traces and by the diff builder, which passes it whatever measure kind it
   * gets.
   */
  public static final @NotNull ActionInfo cpuTracesInfo =
      new ActionInfo(ActionKeys.CPU_TRACES, "Method back traces: find out where a particular method was called");
  public static final @NotNull ActionInfo allocTracesInfo =
      new ActionInfo(ActionKeys.ALLOCATION_TRACES, "Method back traces: find out where a particular method, that allocated objects, was called");

  /**
   * Only CPU, GARBAGE and ALLOCATED_OBJECTS are handled, and any other kind throws
   * UnsupportedOsException. interestingNodes is required for ALLOCATED_OBJECTS and is passed on to
   * the panel for every kind.
   */
  public static @NotNull CallTreePanel buildBackTraces(
      final @NotNull AppComponent2 session,
      final @NotNull SnapshotContext context,
      final @NotNull Method method,
      final @Nullable HeapMarker interestingNodes,
      final @NotNull MeasureKind measureKind) {

    Database db = context.getDatabase();

    Metric[] metrics;
    ActionGroup menu;
    String tabId;
    ActionInfo info;

    if (measureKind == MeasureKind.CPU) {
      // CPU shows two metrics, CPU time and the sample metrics, both made for the same context.
      metrics = ArrayUtils.toArray(new Metric[]{new CpuTimeMetric(context), CpuSampleMetrics.create(context)});
      menu = MenuFactory.createCompactMenu(session);
      tabId = "cpu-back-traces";
      info = cpuTracesInfo;
    } else if (measureKind == MeasureKind.GARBAGE) {
      // Garbage uses every stat that ProfileStats returns for the database, with both nullable
      // arguments left null.
      metrics = new ProfileStats(db, null, null, false).getAllStats();
      menu = MenuFactory.createOpenSelectionMenu(session);
      tabId = "garbage-back-traces";
      info = allocTracesInfo;
    } else if (measureKind == MeasureKind.ALLOCATED_OBJECTS) {
      // Allocation metrics are computed over the marked heap nodes, so a null marker stops here
      // through Checks.fail.
      if (interestingNodes == null) Checks.fail();
      metrics = new AllocationMetrics(db, interestingNodes, false).getMetrics();
      menu = MenuFactory.createOpenSelectionMenu(session);
      tabId = "alloc-back-traces";
      info = allocTracesInfo;
    } else {
      throw new UnsupportedOsException(measureKind);
    }

    // The tree is restricted by a filter built from the database state and the method; the boolean
    // argument is false in both builders.
    return new CallTreePanel(
        session,
        db,
        MethodFilters.objectsOfClass(db.getState().getState(), method),
        metrics,

        interestingNodes,

        tabId,
        new ExportSection("Back traces"),
        menu,
        info,

        false,

        measureKind
    );
  }

  /**
   * Unlike buildBackTraces, the metrics come from the caller and there is no heap marker. The tab
   * id, compact menu and CPU info are fixed, so measureKind reaches only the panel.
   */
  public static @NotNull CallTreePanel buildDiffBackTraces(
      final @NotNull AppComponent2 session,
      final @NotNull Database db,
      final @NotNull Metric[] metrics,
      final @NotNull Method method,
      final @NotNull MeasureKind measureKind) {

    return new CallTreePanel(
        session,
        db,
        MethodFilters.objectsOfClass(db.getState().getState(), method),
        metrics,

        null,

        "cpu-diff-back-traces",
        new ExportSection("Back traces"),
        MenuFactory.createCompactMenu(session),
        cpuTracesInfo,

        false,

        measureKind
    );
  }

  @Override
  public final void performAction(@NotNull ActionContext c) {
    TabbedWindow window = c.get(ContextKeys.TABBED_WINDOW);
    Method method = ActionHelpers.getMethod(c);
    Database database = window.getDatabase();
    // The kind selected in the UI is converted first, so the builder sees the callees-mode kind.
    MeasureKind measureKind = MeasureModes.toCalleesMode(ActionHelpers.getMeasureKind(c));

    // Runs before the panel is built.
    TempDirs.prepare(c);
    CallTreePanel panel = buildBackTraces(
        window.session,
        new SnapshotContext(database, null),
        method,
        null,
        measureKind
    );

    window.addTab("Back traces of " + method.getName() + "()", panel);
  }

}

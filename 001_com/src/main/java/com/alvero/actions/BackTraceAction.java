/*
 * Opens a back-traces tab for the method selected in a session's tree. perform gathers the session
 * panel, its database, the selected method and the cost mode from the action context, and attaches
 * the panel that buildBackTraces returns. buildBackTraces chooses the metric columns, popup menu,
 * properties prefix and warning message by whether the category is CPU or allocations.
 * buildDiffBackTraces builds the same kind of panel for a diff view, with metrics supplied by the
 * caller and fixed CPU settings. Both builders pass HeapPaths.collectInstances for the method into
 * a MethodTreePanel.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileSource;
import com.alvero.allocation.PrimaryPassGroup;
import com.alvero.marker.MemPartMarker;
import com.alvero.probe.db.CountColumn;
import com.alvero.probe.db.TimeColumn;
import com.alvero.support.ArrayUtil;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CostCategory;
import com.alvero.ui.FocusSnapshot;
import com.alvero.ui.MessageItem;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.methodlist.MethodTreePanel;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.welcome.SessionPanel;

public abstract class BackTraceAction extends CpuOrAllocationAction {

  /**
   * Warning message for CPU back-trace panels; buildDiffBackTraces shows it as well, whatever mode
   * it receives.
   */
  @NotNull
  public static final MessageItem cpuBackTraces = new MessageItem(ActionResources.cpuMethodBackTraces,
      "Method back traces: find out where a particular method was called");

  @NotNull
  public static final MessageItem allocationBackTraces = new MessageItem(ActionResources.allocMethodBackTraces,
      "Method back traces: find out where a particular method, that allocated objects, was called");

  @Override
  public final void perform(@NotNull ActionContext context) {
    SessionPanel sessionPanel = context.require(MenuKeys.tabbedPane);
    Database info = sessionPanel.getInfo();
    MethodInfo method = ContextQueries.requireTree(context);
    FocusSnapshot.focus(context);
    sessionPanel.getTabs().attachTab("Back traces of " + method.getName() + "()",
        buildBackTraces(sessionPanel.getSession(), new ProfileSource(info, null), method, null, ContextQueries.requireMode(context)));
  }

  @NotNull
  public static MethodTreePanel buildBackTraces(
      @NotNull ServiceComponent context,
      @NotNull ProfileSource source,
      @NotNull MethodInfo method,
      @Nullable MemPartMarker marker,
      @NotNull CostCategory category) {
    Metric[] metrics;
    ActionGroup popupActions;
    String propertiesPrefix;
    MessageItem warning;

    // The category sets all four locals above. Any category other than CPU or ALLOCATIONS throws
    // UnexpectedValueException, so the constructor call below never sees an unassigned one.
    Database info = source.getSource();
    if (category == CostCategory.CPU) {
      // The CPU panel gets a time column and a count column, and the array goes through
      // removeNulls before it is used as the metrics.
      metrics = ArrayUtil.removeNulls(new Metric[]{
          new TimeColumn(source),
          CountColumn.create(source)});
      popupActions = MenuFactory.buildSnapshotMenu(context);
      propertiesPrefix = "cpu-back-traces";
      warning = cpuBackTraces;
    } else if (category == CostCategory.ALLOCATIONS) {
      // The caller's marker goes into the pass group and is then replaced by the group's
      // markedSet, so the panel shows that set. apply runs on the current database state before
      // the forward passes are read as the metrics.
      PrimaryPassGroup passGroup = new PrimaryPassGroup(info, marker, null, false);
      marker = passGroup.markedSet;
      passGroup.apply(info.getState());
      metrics = passGroup.getForwardPasses();
      popupActions = MenuFactory.buildMenuForSnapshot(context, info);
      propertiesPrefix = "alloc-back-traces";
      warning = allocationBackTraces;
    } else {
      throw new UnexpectedValueException(category);
    }

    // For CPU the marker is still whatever the caller gave; perform gives null.
    return new MethodTreePanel(context,
        info,
        HeapPaths.collectInstances(info.getState().getContext(), method),
        metrics,
        marker,
        propertiesPrefix,
        new Palette("Back traces"),
        popupActions,
        warning,
        false,
        category);
  }

  @NotNull
  public static MethodTreePanel buildDiffBackTraces(
      @NotNull ServiceComponent serviceCtx,
      @NotNull Database source,
      @NotNull Metric[] metrics,
      @NotNull MethodInfo method,
      @NotNull CostCategory mode) {
    // Uses a null marker, the "cpu-diff-back-traces" prefix, the snapshot menu and the CPU warning
    // for every mode, so only the metrics, method and mode vary between calls.
    return new MethodTreePanel(serviceCtx,
        source,
        HeapPaths.collectInstances(source.getState().getContext(), method),
        metrics,
        null,
        "cpu-diff-back-traces",
        new Palette("Back traces"),
        MenuFactory.buildSnapshotMenu(serviceCtx),
        BackTraceAction.cpuBackTraces,
        false,
        mode);
  }
}

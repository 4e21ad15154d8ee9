/*
 * Hosts the lower result area and swaps in exactly one child at a time: a message panel, a
 * back-trace tree or a merged-callees tree. Each show method builds its component and hands it to
 * showPanel, which clears the panel and fills the single grid cell. The session, context and cost
 * options from the constructor are passed to every tree panel built here.
 */
package com.alvero.ae.calltree2;

import com.alvero.actions.BackTraceAction;
import com.alvero.actions.MenuFactory;
import com.alvero.actions.MergedCalleesAction;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.methodlist.CallTreePanel2;
import com.alvero.ae.methodlist.MethodTreePanel;
import com.alvero.ae.treetable.Palette;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class ResultPanel extends JPanel {
  @NotNull
  private final ServiceComponent context;
  @NotNull
  private final Database session;
  private final boolean hasSelection;
  @NotNull
  private final CostCategory options;

  ResultPanel(@NotNull ServiceComponent context, @NotNull Database session, boolean hasSelection, @NotNull CostCategory options) {
    super(new GridBagLayout());
    this.context = context;
    this.session = session;
    this.hasSelection = hasSelection;
    this.options = options;
  }

  @Guarded
  private void showPanel(@NotNull JComponent panel) {
    Preconditions2.assertOnEventThread();
    this.removeAll();
    this.add(panel, new GridConstraints(0, 0, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));
    this.revalidate();
    this.repaint();
  }

  void showNoSelection() {
    String text;
    if (this.hasSelection) {
      text = "No method is selected in the upper table";
    } else {
      text = "No method is selected in the upper table";
    }

    JComponent label = SwingUtils2.createMessagePanel(text);
    this.showPanel(label);
  }

  void showBackTraces(@NotNull PooledMarker markerStorage, @NotNull Metric[] metrics) {
    // Builds a fresh back-trace tree each call from the given marker and metrics, so nothing from
    // an earlier selection stays visible.
    MethodTreePanel panel = new MethodTreePanel(this.context, this.session, markerStorage, metrics, null, "j2ee-back-traces", new Palette("Back traces"), MenuFactory.buildSnapshotMenu(this.context), BackTraceAction.cpuBackTraces, true, this.options);
    this.showPanel(panel);
  }

  void showMergedCallees(@NotNull MethodInfo[] events, @NotNull Metric[] metrics, @Nullable2 PooledMarker marker) {
    // marker may be null and is passed through unchanged.
    CallTreePanel2 panel = new CallTreePanel2(this.context, this.session, events, metrics, "j2ee-merged-callees", new Palette("Merged callees"), MenuFactory.buildSnapshotMenu(this.context), MergedCalleesAction.helpText, null, marker, this.options);
    this.showPanel(panel);
  }

  void showNoBackTraces() {
    // Shown in place of back traces, with a message naming the call counting mode.
    JComponent label = SwingUtils2.createMessagePanel("No back traces are available in the call counting mode");
    this.showPanel(label);
  }
}

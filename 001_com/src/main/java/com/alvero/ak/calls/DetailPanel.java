/*
 * Shows one component at a time beneath the call table: a message panel when nothing is selected
 * or back traces are unavailable, a back-trace call tree for a marked selection, or a
 * merged-callees tree for a set of methods. Each show method builds a fresh component and hands it
 * to showComponent, which replaces whatever was displayed before. The session, snapshot and
 * measure options given at construction go into every tree it builds.
 */
package com.alvero.ak.calls;

import com.alvero.actions.BackTracesAction;
import com.alvero.actions.MenuFactory;
import com.alvero.actions.MergedCalleesAction2;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.alloc.CallTreePanel;
import com.alvero.ak.alloc.CallTreePanel2;
import com.alvero.export.ExportSection;
import com.alvero.util2.ThreadAsserts;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DetailPanel extends JPanel {
  @NotNull private final AppComponent2 session;
  @NotNull private final Database snapshot;
  private final boolean hasSelection;
  @NotNull private final MeasureKind options;

  DetailPanel(
      @NotNull AppComponent2 session,
      @NotNull Database snapshot,
      boolean hasSelection,
      @NotNull MeasureKind options) {
    super(new GridBagLayout());
    this.session = session;
    this.snapshot = snapshot;
    this.hasSelection = hasSelection;
    this.options = options;
  }

  /**
   * Asserts the event dispatch thread, then removes the old child before adding the new one so
   * only one component sits in the panel; revalidate and repaint make the change visible.
   */
  private void showComponent(@NotNull JComponent component) {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    this.removeAll();
    // Fill.BOTH lets the component stretch over the panel's single cell.
    this.add(component, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
    this.revalidate();
    this.repaint();
  }

  void showNoSelection() {
    String message =
        this.hasSelection
            ? "No method is selected in the upper table"
            : "No method is selected in the upper table";
    this.showComponent(SwingUtils.createPanel(message));
  }

  /**
   * Each call creates a new tree, so the previous tree and its state are dropped when the
   * selection changes.
   */
  void showBackTraces(@NotNull PooledBitMarker selection, @NotNull Metric[] metricsToShow) {
    this.showComponent(
        new CallTreePanel(
            this.session,
            this.snapshot,
            selection,
            metricsToShow,
            null,
            "j2ee-back-traces",
            new ExportSection("Back traces"),
            MenuFactory.createCompactMenu(this.session),
            BackTracesAction.cpuTracesInfo,
            true,
            this.options));
  }

  /**
   * callSites may be null and is passed straight to the tree along with the chosen methods.
   */
  void showMergedCallees(
      @NotNull Method[] methods, @NotNull Metric[] metricsToShow, @Nullable PooledBitMarker callSites) {
    this.showComponent(
        new CallTreePanel2(
            this.session,
            this.snapshot,
            methods,
            metricsToShow,
            "j2ee-merged-callees",
            new ExportSection("Merged callees"),
            MenuFactory.createCompactMenu(this.session),
            MergedCalleesAction2.calleesHint,
            null,
            callSites,
            this.options));
  }

  /**
   * Shows a fixed message in place of a tree.
   */
  void showNoBackTraces() {
    this.showComponent(
        SwingUtils.createPanel("No back traces are available in the call counting mode"));
  }
}

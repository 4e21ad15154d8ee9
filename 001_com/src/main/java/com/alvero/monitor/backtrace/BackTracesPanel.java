/*
 * Lower pane that shows either a hint or a back-trace call tree for the current selection,
 * swapping its single child component on the event dispatch thread. The call tree is built on
 * first use and afterwards only given a new filter, so its state carries over between selections.
 */
package com.alvero.monitor.backtrace;

import com.alvero.actions.BackTracesAction;
import com.alvero.actions.MenuFactory;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.alloc.CallTreePanel;
import com.alvero.export.ExportSection;
import com.alvero.util2.ThreadAsserts;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BackTracesPanel extends JPanel {
  @NotNull
  private final AppComponent2 context;
  @NotNull
  private final Database settings;
  @NotNull
  private final MeasureKind store;
  @Nullable
  private CallTreePanel backTraceTable;

  public BackTracesPanel(@NotNull AppComponent2 context, @NotNull Database settings, @NotNull MeasureKind store) {
    super(new GridBagLayout());
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (settings == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (store == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    this.context = context;
    this.settings = settings;
    this.store = store;
  }

  /**
   * Returns early if the component is already on screen, so repeated calls do not rebuild the
   * layout. Otherwise it replaces the current child with this one, stretched over the whole cell.
   * revalidate and repaint are needed after removeAll and add so Swing lays out and draws the new
   * child.
   */
  private void showComponent(@NotNull JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    ThreadAsserts.assertOnEdtUnlessAllowed();
    if (component.isShowing()) return;

    removeAll();
    add(component, new GridConstraints(0, 0, 1, 1, 1.0D, 1.0D, Position.CENTER, Fill.BOTH));
    revalidate();
    repaint();
  }

  void showHint() {
    showComponent(SwingUtils.createPanel("To see back traces select a row in the upper table"));
  }

  /**
   * The metrics are used only when the panel is first created; later calls pass just the filter to
   * the existing panel.
   */
  void showBackTraces(PooledBitMarker filter, Metric[] metrics) {
    if (backTraceTable == null) {
      backTraceTable = new CallTreePanel(context, settings, filter, metrics, null, "monitors-back-traces", new ExportSection("Back traces"), MenuFactory.createFileToolsMenu(context),
          BackTracesAction.cpuTracesInfo, true, store);
    } else {
      backTraceTable.setFilter(filter);
    }
    showComponent(backTraceTable);
  }
}

/*
 * Shows either a hint or a call tree of back traces in the lower half of the exceptions view. The
 * tree is built lazily on the first non-empty selection and then reused. The owning
 * ExceptionsPanel passes in a marker of the selected frames. The tree asks the owner for its
 * current thread and classInfo selection whenever it computes a metric value, so its numbers
 * follow the upper table.
 */
package com.alvero.ak.exceptions;

import com.alvero.actions.BackTracesAction;
import com.alvero.actions.MenuFactory;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.alloc.AllocationEntry;
import com.alvero.ak.alloc.CallTreePanel;
import com.alvero.export.ExportSection;
import com.alvero.ak.table.DataView;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.util2.ThreadAsserts;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BackTracesPanel extends JPanel {
  @NotNull private final AppComponent2 session;
  @NotNull private final Database dataSource;

  @NotNull private final ExceptionsPanel owner;
  @Nullable private CallTreePanel backTracesTable;

  public BackTracesPanel(@NotNull AppComponent2 session, @NotNull Database dataSource, @NotNull ExceptionsPanel owner) {
    super(new GridBagLayout());

    this.session = session;
    this.dataSource = dataSource;
    this.owner = owner;
  }

  /**
   * Replaces the single child with the given component so that it fills the whole cell. It returns
   * early when that component is already on screen, so repeated refreshes of the same tree skip
   * the remove, revalidate and repaint cycle.
   */
  private void showComponent(@NotNull JComponent component) {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    if (component.isShowing()) return;

    removeAll();
    add(component, new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));
    revalidate();
    repaint();
  }

  void showHint() {
    showComponent(SwingUtils.createPanel("To see back traces select a row in the upper table"));
  }

  void showBackTraces(PooledBitMarker marker, ExceptionCountMetric[] roots) {
    // An empty marker means no exception record matched the selection, so the hint is shown
    // instead of an empty tree.
    if (marker.isEmpty()) {
      showHint();
      return;
    }

    // Only the first non-empty call creates the tree. Later calls only change its filter.
    if (backTracesTable == null) {
      backTracesTable = new CallTreePanel(
          session,
          dataSource,
          marker,
          roots,
          null,
          "exceptions-back-traces",
          new ExportSection("Back traces"),
          MenuFactory.createFileToolsMenu(session),
          BackTracesAction.cpuTracesInfo,
          true,
          MeasureKind.OTHER
      ) {
        @Override
        protected long getValue(Metric metric, int position) {
          // The values are recomputed against the owner's current selection instead of values
          // captured here, which is what lets one tree instance serve every selection.
          return ExceptionRow.computeMetricValue((ExceptionCountMetric) metric,
              owner.getSelectedThread(), owner.getSelectedExceptionThread(), position);
        }
      };
    }
    backTracesTable.setFilter(marker);
    DataView<AllocationEntry> dataView = backTracesTable.table;
    // When exactly one root item exists, two levels are expanded so its first frames are visible
    // without a click.
    if (dataView.getTreeModel().getItems().length == 1) {
      dataView.expandTwoLevels();
    }
    showComponent(backTracesTable);
  }
}

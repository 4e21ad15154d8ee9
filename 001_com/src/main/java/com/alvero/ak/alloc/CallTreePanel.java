/*
 * Swing panel that shows a reverse call tree in a table. It wraps an AbstractCallTree whose
 * getValue calls this panel's overridable getValue, builds a DataView over it and installs
 * context, export and expand actions. SourceLinkAction turns a selected row into a link that marks
 * the samples under that row and then the instances reachable from them. setFilter rebuilds the
 * tree and refreshes the table in that order.
 */
package com.alvero.ak.alloc;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.statistics.UsageStatistics;
import com.alvero.export.ExportSection;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.SourceLink;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.graph.SnapshotData;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CallTreePanel extends JPanel {
  @NotNull
  public final DataView<AllocationEntry> table;

  @NotNull
  private final AbstractCallTree tree;

  public CallTreePanel(
      @NotNull AppComponent2 session, @NotNull Database dataSource, @NotNull PooledBitMarker filters,
      @NotNull Metric[] metrics, @Nullable HeapMarker profileSource, @NotNull String longTitle, @NotNull ExportSection exportSection,
      @NotNull ActionGroup actionGroup, ActionInfo actionInfo, boolean markCallersFlag, @NotNull MeasureKind measureKind) {
    super(new BorderLayout());
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dataSource == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (filters == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (metrics == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (longTitle == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    if (exportSection == null) {
      throw new IllegalArgumentException("Parameter 7 must not be null");
    }
    if (actionGroup == null) {
      throw new IllegalArgumentException("Parameter 8 must not be null");
    }
    if (measureKind == null) {
      throw new IllegalArgumentException("Parameter 11 must not be null");
    }
    // Must run on the Swing event thread unless the thread check is relaxed.
    ThreadAsserts.assertOnEdtUnlessAllowed();
    UsageStatistics.withClassName(this);
    // Filters and metrics are checked here as well as in the tree, so bad input fails before any
    // Swing component is created.
    filters.assertNotEmpty();
    Checks.checkNoNulls(metrics);
    // The tree builds its rows in this constructor, so an override of getValue in a subclass of
    // this panel runs before that subclass's fields are set.
    tree = new AbstractCallTree(session, dataSource, filters, metrics, markCallersFlag, measureKind) {
      @Override
      protected long getValue(Metric metric, int index) {
        return CallTreePanel.this.getValue(metric, index);
      }
    };
    // The table reads rows from the tree, exports through exportSection and stores its settings
    // under longTitle in the session registry.
    table = new ViewBuilder<AllocationEntry>()
            .withSource(tree)
            .withExport(exportSection)
            .withDefaults()
            .withRegistry(session.getRegistry(), longTitle)
            .build();
    add(new TableScrollPane(table), BorderLayout.CENTER);
    // The action is created and not kept; it binds its source-link factory to the table when its
    // actions are set up.
    new SourceLinkAction(table, profileSource);
    ComponentContextFactory.bind(table, actionInfo);
    FileChooserHelper.install(table, ExpandNodeAction.appendActions(actionGroup, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
  }

  /**
   * Default value source: the metric's value for the given sample index.
   */
  protected long getValue(final Metric metric, final int index) {
    return metric.getSampleValue(index);
  }

  /**
   * The tree is rebuilt first, so the refresh sees the new rows.
   */
  public final void setFilter(final PooledBitMarker filters) {
    tree.setFilterSet(filters);
    table.refresh();
  }

  protected final class SourceLinkAction extends ActionSupport {
    @Nullable
    private final HeapMarker profileSource;

    public SourceLinkAction(@NotNull DataView<AllocationEntry> table, @Nullable HeapMarker profileSource) {
      super(table);
      if (table == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.profileSource = profileSource;
    }

    @Override
    protected void initActions() {
      super.initActions();
      ComponentContextFactory.bind(table, PropertyKeys.SOURCE_LINK_ACTION, this::createSourceLink);
    }

    /**
     * Returns null when there is no profile source, no selection, or the selected entry does not
     * wrap a PlainRow.
     */
    @Nullable
    public SourceLink createSourceLink() {
      if (profileSource == null) {
        return null;
      }
      final AllocationEntry entry = getSelectedEntry();
      if (entry == null) {
        return null;
      }
      if (!(entry.item instanceof PlainRow)) {
        return null;
      }
      final PlainRow node = (PlainRow) entry.item;
      // Name and description come from the root method, the leaf where the values were recorded,
      // even when a caller row is selected.
      final Method method = node.getRoot().method;
      return new SourceLink() {
        @Override
        public String getName() {
          return HeapUtils.describeAllocation(method, false);
        }

        @Override
        public String getDescription() {
          return HeapUtils.describeAllocation(method, true);
        }

        @Override
        public void perform(@NotNull HeapMarker copy) {
          if (copy == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          final SnapshotData data = profileSource.getMemPart().getData();
          // The marker is closed when perform ends; it is filled with the samples under the row,
          // widened to everything reachable, then handed on to mark instances in copy.
          try (PooledBitMarker set = data.getReader()) {
            tree.markNodesUnder(node, set);
            HeapUtils.markAllReachable(data, set);
            HeapUtils.markInstancesInSet(profileSource, set, null, copy);
          }
        }
      };
    }
  }
}

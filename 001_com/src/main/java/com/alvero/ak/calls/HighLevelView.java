/*
 * Builds a Swing panel that lists recorded high-level calls of one component kind (database, web
 * or JNDI) in a table, with option checkboxes and a detail panel under the table. Each checkbox
 * change copies the state of every option into the shared InvocationTable and reloads the table.
 * Each selection change gathers the selected call rows and marks their call sites in a pooled bit
 * marker. The detail panel then shows back traces with per-event time and count metrics for
 * database and JNDI, or merged callees with time and count columns for other kinds.
 */
package com.alvero.ak.calls;

import com.alvero.actions.HelpAction;
import com.alvero.actions.MenuFactory;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MeasureKind;
import com.alvero.gui.PopupMenus;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.ValueFormat;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.alloc.MethodNodeAdapter;
import com.alvero.export.ExportSection;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.SelectionWatcher;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.di.AppComponent2;
import com.alvero.graph.ComponentType;
import com.alvero.graph.Database;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.query.CountColumn;
import com.alvero.query.QueryKey;
import com.alvero.query.TimeColumn;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.util2.ArrayUtils;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.Hooks;
import com.alvero.util2.ThreadAsserts;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HighLevelView extends JPanel {
  @NotNull private final DataView<Row> dataView;
  /**
   * Data source of the table; OptionsChangeListener writes the checkbox states into its fields
   * before each reload.
   */
  @NotNull private final InvocationTable filterSettings;
  @NotNull private final ComponentType sourceKind;
  /**
   * True only for DATABASE and JNDI; updateTree uses it to choose between the back-trace view and
   * the merged-callees view, and DetailPanel also receives it.
   */
  private final boolean groupable;
  @NotNull private final JCheckBox hideNestedCallsBox;
  @NotNull private final JCheckBox groupByTypeBox;
  @NotNull private final JCheckBox prepareCallBox;
  @NotNull private final JCheckBox hideZeroTimeBox;
  @NotNull private final DetailPanel treeView;

  public HighLevelView(@NotNull final AppComponent2 appComponent, @NotNull final Database database, @NotNull final SnapshotContext context, @NotNull String bindingKey, @NotNull ExportSection displayMode, @NotNull ComponentType sourceKind) {
    super(new GridBagLayout());
    // The panel must be built on the event dispatch thread unless that check is relaxed elsewhere.
    ThreadAsserts.assertOnEdtUnlessAllowed();

    {
      groupable = sourceKind == ComponentType.DATABASE || sourceKind == ComponentType.JNDI;
      this.sourceKind = sourceKind;
      filterSettings = new InvocationTable(appComponent, database, sourceKind);
      // True when the timeline holds at least one event of this kind; it picks the empty-table
      // message and decides whether the detail panel is attached.
      final boolean isFilteringByThreshold = !database.getState().getTimeline().getEvents(sourceKind).isEmpty();
      final String emptyState = emptyStateMessage(sourceKind, isFilteringByThreshold);
      ViewBuilder<Row> builder = new ViewBuilder<Row>();
      dataView = builder.withSource(filterSettings)
        .withName(emptyState)
        .withDisplayMode(displayMode)
        .withAutoExpand()
        .withBinding(appComponent.getRegistry(), bindingKey).build();

      hideNestedCallsBox = ComponentUtils.createCheckBox("Hide nested calls{n}");
      hideNestedCallsBox.setSelected(true);
      hideNestedCallsBox.addActionListener(new OptionsChangeListener());

      add(hideNestedCallsBox, new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 10, 3, 10)));

      // Both boxes are always created, but they are only added and listened to for DATABASE; for
      // other kinds they stay unselected, so the listener always writes false for grouped and
      // showPrepare.
      groupByTypeBox = ComponentUtils.createCheckBox("Group queries by type{G}");
      prepareCallBox = ComponentUtils.createCheckBox("Include prepareStatement()/prepareCall(){I}");
      if (sourceKind == ComponentType.DATABASE) {
        groupByTypeBox.addActionListener(new OptionsChangeListener());
        add(groupByTypeBox, new GridConstraints(1, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));
        prepareCallBox.addActionListener(new OptionsChangeListener());
        add(prepareCallBox, new GridConstraints(2, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));
      }

      hideZeroTimeBox = ComponentUtils.createCheckBox("Hide zero time calls{z}");
      hideZeroTimeBox.setSelected(false);
      hideZeroTimeBox.addActionListener(new OptionsChangeListener());

      add(hideZeroTimeBox, new GridConstraints(3, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));

      ReportBuilder report = new ReportBuilder();
      report.addIcon(appComponent.getThreadPool().infoIcon);
      report.addHorizontalSpace(5);
      report.addLines("This view is based on recorded ");
      report.addComponent(HelpAction.createHelpButton(ActionKind.PROBES_UI, null, "events"));
      report.addLines(". Use \"Events\" tab for advanced analytics.");
      add(report, new GridConstraints(4, 0, 1, 1, 1.0, 0.0, Position.EAST, Fill.NONE, new Insets(5, 0, 3, 10)));

      SplitPanel splitPanel = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM);
      splitPanel.setDefaultProportion(0.4);
      // The split panel takes five cells in its span, matching the five cells used by the option
      // controls and the note.
      add(splitPanel, new GridConstraints(0, 1, 5, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
      splitPanel.setFirstComponent(new TableScrollPane(dataView));

      new MethodNodeAdapter(dataView);
      MenuAction.putItem(dataView, new ActionInfo(ActionKind.CPU_HIGH_LEVEL, "Java EE"));
      PopupMenus.setPopupActions(dataView, MenuFactory.createFileOnlyMenu(appComponent));

      // The detail panel is always created and updateTree always drives it, even when it is not
      // placed in the split panel.
      treeView = new DetailPanel(appComponent, database, groupable, MeasureKind.CPU);
      // the detail panel is shown only when some events were recorded
      if (isFilteringByThreshold) {
        splitPanel.setSecondComponent(treeView);
      } else {
        Hooks.onNoData();
      }

      // The watcher ignores the row it is given and lets updateTree re-read the selection from the
      // view.
      new SelectionWatcher<Row>(dataView) {
        @Override
        protected void onRowSelected(@Nullable Row r) {
          updateTree(database, context, dataView);
        }
      };

      // Fills the detail panel once for the initial selection, or shows the no-selection state,
      // before any selection event arrives.
      updateTree(database, context, dataView);
    }
  }

  /**
   * Turns the current table selection into a set of marked call-site nodes and hands it, with
   * matching metrics, to the detail panel.
   */
  private void updateTree(@NotNull Database database, @NotNull SnapshotContext context, @NotNull DataView<Row> dataView) {
    Row selectedItem = dataView.getSelectedItem();
    if (selectedItem == null) {
      treeView.showNoSelection();
    } else {
      ArrayList<CallRow> rows = new ArrayList<CallRow>();
      // A group contributes all its children and a single call row contributes itself; any other
      // Row type leaves the list empty, so nothing is marked.
      if (selectedItem instanceof NodeGroup) {
        final NodeGroup nodeGroup = (NodeGroup)selectedItem;
        CollectionUtils.addAllList(rows, nodeGroup.children);
      } else if (selectedItem instanceof CallRow) {
        rows.add((CallRow)selectedItem);
      }

      ProfilingContext p = database.getState();
      // The marker comes from the profiling state's pool and collects every call site of every
      // gathered row.
      PooledBitMarker markedNodes = p.acquireBitMarker();
      for (CallRow row : rows) {
        for (int i = row.callSites.size() - 1; i >= 0; i--) {
          markedNodes.mark(row.callSites.get(i));
        }
      }

      // Two EventMetric columns, time first and count second, both restricted to the detail
      // strings of the selected rows.
      if (groupable) {
        final CallRow[] selectedRows = rows.toArray(new CallRow[0]);
        treeView.showBackTraces(markedNodes, new Metric[]{
          new EventMetric(true, selectedRows, database, sourceKind),
          new EventMetric(false, selectedRows, database, sourceKind)
        });
      } else {
        // Extends the marked set to every node reachable through the profile's markers, then
        // collects each marked node's Method into a set so that repeated methods appear once.
        HeapUtils.markAllReachable(p.getMarkers(), markedNodes);
        final HashSet<Method> methodSet = new HashSet<Method>();
        final BitMarkerIterator it = markedNodes.iterateMarked();
        while (it.next()) {
          //noinspection ConstantConditions
          methodSet.add(p.getMethod(it.current()));
        }
        // Merged callees are shown with a time column and a count column taken from the snapshot
        // context.
        treeView.showMergedCallees(methodSet.toArray(Method.EMPTY_ARRAY), ArrayUtils.compact(new Metric[] {
                                new TimeColumn(context),
                                CountColumn.fromDataSource(context)
                              }), markedNodes);
      }

    }
  }

  @NotNull
  private static String emptyStateMessage(@NotNull ComponentType sourceKind, boolean isFilteringByThreshold) {
    // The message says "longer than 1 ms" only when events of this kind were recorded.
    switch (sourceKind) {
      case DATABASE:
        return isFilteringByThreshold ? "No database events longer than 1 ms recorded" : "No database events recorded";
      case WEB:
        return isFilteringByThreshold ? "No web requests longer than 1 ms recorded" : "No web requests recorded";
      case JNDI:
        return isFilteringByThreshold ? "No JNDI calls longer than 1 ms recorded" : "No JNDI calls recorded";
    }
    // Any kind other than DATABASE, WEB or JNDI ends here, so the constructor throws for such a
    // kind.
    throw new RuntimeException();
  }

  /**
   * Per-thread metric over the timeline events of one kind whose sql is among the selected rows'
   * detail strings; inMillis chooses whether totalTime or lastTime is summed.
   */
  private static final class EventMetric extends Metric {
    @NotNull private final HashSet<String> names = new HashSet<String>();
    @NotNull private final Database context;
    private final ComponentType sourceKind;
    private final boolean inMillis;

    public EventMetric(final boolean inMillis, @NotNull CallRow[] selectedRows, @NotNull Database context, ComponentType sourceKind) {
      for (CallRow r : selectedRows) {
        this.names.add(r.detail);
      }
      this.context = context;
      this.sourceKind = sourceKind;
      this.inMillis = inMillis;
    }

    @Override
    public long getValueFor(@NotNull final ThreadRecord thread, final int methodIndex) {
      // Only per-thread sample values are provided; any per-method lookup throws.
      throw new UnsupportedOperationException();
    }

    @Override
    public long getSampleValue(final int threadId) {
      long value = 0;
      final ArrayList<QueryKey> rows = context.getState().getTimeline().getEvents(sourceKind);
      if (inMillis) {
        for (int i = 0; i < rows.size(); i++) {
          QueryKey r = rows.get(i);
          // An event counts when its sequence equals the thread id and its sql is in names; e.g.
          // names {"A"} with events (A, total 5), (A, total 7) and (B, total 9) on that thread
          // gives 12.
          if ((r.sequence == threadId) && names.contains(r.sql)) {
            value += r.totalTime;
          }
        }
      } else {
        for (int i = 0; i < rows.size(); i++) {
          QueryKey r = rows.get(i);
          if ((r.sequence == threadId) && names.contains(r.sql)) {
            value += r.lastTime;
          }
        }
      }
      return value;
    }

    @Override
    public long getRatio() {
      return inMillis ? 1000 : 1;
    }

    @Override
    @NotNull
    public ValueFormat getValueFormat() {
      return ValueFormat.VALUE_AS_IS;
    }

    @Override
    @NotNull
    public String getName() {
      return inMillis ? "Time (ms)" : "Count";
    }

    @Override
    @NotNull
    public String getTooltipText() {
      return inMillis ? "Time spent in the method including time spent in subcalls" : "Method invocation count";
    }

    @Override
    public boolean isSummable() {
      // Only the time variant may be summed; the count variant is reported as not summable.
      return inMillis;
    }
  }

  /**
   * Each listening checkbox gets its own instance, but every instance copies all four states, so
   * any click reapplies the full option set before reloading.
   */
  private final class OptionsChangeListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      filterSettings.skipUnmarked = hideNestedCallsBox.isSelected();
      filterSettings.grouped = groupByTypeBox.isSelected();
      filterSettings.showPrepare = prepareCallBox.isSelected();
      filterSettings.setThresholdFilter(hideZeroTimeBox.isSelected());
      dataView.reloadItems();
    }
  }
}

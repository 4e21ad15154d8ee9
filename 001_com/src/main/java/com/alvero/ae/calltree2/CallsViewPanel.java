/*
 * Shows a tree of recorded probe calls of one kind (database, JNDI or web) above a result table
 * filled from the selected tree node. Each filter checkbox runs a FilterChangeListener that copies
 * all four box states into the CallTreeTable model and refreshes the tree. A SelectionTracker
 * calls refreshTable on each selection change, and once at the end of construction. refreshTable
 * marks the callers of the selected methods in the session marker and then shows either back
 * traces with two CallMetric columns (database and JNDI) or merged callees with time and count
 * columns (other kinds).
 */
package com.alvero.ae.calltree2;

import com.alvero.actions.HelpAction;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProbeCategory;
import com.alvero.snapshot.ProfileSource;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.probe.db.CountColumn;
import com.alvero.probe.db.ProbeNode;
import com.alvero.probe.db.TimeColumn;
import com.alvero.support.ArrayUtil;
import com.alvero.support.CollectionUtils;
import com.alvero.support.Utils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ValueDisplayMode;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.methodlist.TableListener;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.SelectionTracker;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.treetable.Palette;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class CallsViewPanel extends JPanel {
  @NotNull
  private final ActionGroup<CallNode> treeView;
  @NotNull
  private final CallTreeTable tableModel;

  @NotNull
  private final ProbeCategory kind;
  private final boolean usesMetrics;

  @NotNull
  private final JCheckBox hideNestedCheck;
  @NotNull
  private final JCheckBox groupByTypeCheck;
  @NotNull
  private final JCheckBox prepareCallCheck;
  @NotNull
  private final JCheckBox hideZeroTimeCheck;

  @NotNull
  private final ResultPanel callTable;

  @Guarded
  public CallsViewPanel(
      @NotNull ServiceComponent mainForm, @NotNull Database session, @NotNull ProfileSource profileSource,
      @NotNull String cacheName, @NotNull Palette treePalette, @NotNull ProbeCategory kind
  ) {
    super(new GridBagLayout());

    // Only DATABASE and JNDI use CallMetric columns; this flag picks the branch in refreshTable
    // and is also passed to ResultPanel.
    this.usesMetrics = kind == ProbeCategory.DATABASE || kind == ProbeCategory.JNDI;
    this.kind = kind;
    this.tableModel = new CallTreeTable(mainForm, session, kind);

    // Computed once at construction; it picks the tree's name text and decides whether the result
    // table is added to the split at all.
    boolean empty = session.getState().getTracker().getNodes(kind).isEmpty();
    String name = emptyMessage(kind, empty);
    this.treeView = new TreeTableBuilder<CallNode>()
        .from(tableModel)
        .setName(name)
        .setStyle(treePalette)
        .enableExpandAll()
        .setBundle(mainForm.getRegistry(), cacheName)
        .build();

    hideNestedCheck = SwingUtils.createCheckBox("Hide nested calls{n}");
    // Starts selected, but the model flags are copied from the boxes only when a
    // FilterChangeListener fires.
    hideNestedCheck.setSelected(true);
    hideNestedCheck.addActionListener(new FilterChangeListener());
    add(hideNestedCheck, new GridConstraints(
        0, 0, 1, 1, 0D, 0D, Anchor.WEST, Fill.NONE, new Insets(5, 10, 3, 10)));

    // Both boxes are created for every kind so the listener can always read them; for non-database
    // kinds they are never added or wired and stay unselected, so the listener copies false.
    groupByTypeCheck = SwingUtils.createCheckBox("Group queries by type{G}");
    prepareCallCheck = SwingUtils.createCheckBox("Include prepareStatement()/prepareCall(){I}");
    if (kind == ProbeCategory.DATABASE) {
      groupByTypeCheck.addActionListener(new FilterChangeListener());
      add(groupByTypeCheck, new GridConstraints(
          1, 0, 1, 1, 0D, 0D, Anchor.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));
      prepareCallCheck.addActionListener(new FilterChangeListener());
      add(prepareCallCheck, new GridConstraints(
          2, 0, 1, 1, 0D, 0D, Anchor.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));
    }

    hideZeroTimeCheck = SwingUtils.createCheckBox("Hide zero time calls{z}");
    hideZeroTimeCheck.setSelected(false);
    hideZeroTimeCheck.addActionListener(new FilterChangeListener());
    add(hideZeroTimeCheck, new GridConstraints(
        3, 0, 1, 1, 0D, 0D, Anchor.WEST, Fill.NONE, new Insets(5, 0, 3, 10)));

    RowPanel eventNote = new RowPanel();
    eventNote.addIcon(mainForm.getIcons().recordedIcon);
    eventNote.addSpacerWidth(5);
    eventNote.addTextLines("This view is based on recorded ");
    eventNote.addComponent(HelpAction.createHelpButton(ActionResources.probesUi, null, "events"));
    eventNote.addTextLines(". Use \"Events\" tab for advanced analytics.");
    add(eventNote, new GridConstraints(4, 0, 1, 1, 1D, 0D, Anchor.EAST, Fill.NONE, new Insets(5, 0, 3, 10)));

    SplitPanel split = new SplitPanel(SplitPanel.SplitOrientation.TOP_AND_BOTTOM);
    split.setProportion(0.4);
    add(split, new GridConstraints(0, 1, 5, 1, 1D, 1D, Anchor.CENTER, Fill.BOTH));

    split.setFirstComponent(new TableScrollPane(treeView));
    new TableListener(treeView);
    ActionContexts.addItem(treeView, new MessageItem(ActionResources.cpuHighLevel, "Java EE"));
    PopupMenus.attach(treeView, MenuFactory.buildFileOnlyMenu(mainForm));

    // Created even when nothing was recorded, because refreshTable writes to it regardless of
    // whether it is shown.
    callTable = new ResultPanel(
        mainForm, session, usesMetrics, CostCategory.CPU);

    // The result table is only shown when events were recorded
    if (empty) {
      Utils.noOp();
    } else {
      split.setSecondComponent(callTable);
    }

    // The tracker is not stored; it is kept only through its registration on treeView and rebuilds
    // the table on every selection change.
    new SelectionTracker<CallNode>(treeView) {
      @Override
      protected void onNodeSelected(@Nullable2 CallNode n) {
        refreshTable(session, profileSource, treeView);
      }
    };
    // Initial fill, so the table matches the starting selection, or shows the no-selection state,
    // before the user clicks.
    refreshTable(session, profileSource, treeView);
  }

  /**
   * One instance per checkbox; every instance copies all four states, so the order of clicks never
   * matters.
   */
  private final class FilterChangeListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent event) {
      tableModel.hideEmpty = hideNestedCheck.isSelected();
      tableModel.groupByClass = groupByTypeCheck.isSelected();
      tableModel.showPrepare = prepareCallCheck.isSelected();
      tableModel.setSignificantOnly(hideZeroTimeCheck.isSelected());
      treeView.refreshModel();
    }
  }

  private void refreshTable(
      @NotNull Database database, @NotNull ProfileSource profileSource,
      @NotNull ActionGroup<CallNode> treeView
  ) {
    // With no selection the table is cleared and no marks are made.
    CallNode node = treeView.getSelectedValue();
    if (node == null) {
      callTable.showNoSelection();
      return;
    }
    ArrayList<MethodNode> methods = new ArrayList<MethodNode>();
    // A group expands to all its methods; a node that is neither a group nor a method leaves the
    // list empty, so no callers get marked.
    if (node instanceof MethodGroup) {
      MethodGroup group = (MethodGroup) node;
      CollectionUtils.addAll(methods, group.methods);
    } else if (node instanceof MethodNode) {
      MethodNode method = (MethodNode) node;
      methods.add(method);
    }
    ProfilingSession profilingState = database.getState();
    // The marker comes from the shared session state; each caller index of each selected method is
    // marked in it.
    PooledMarker marker = profilingState.getAgentOptions();
    for (MethodNode method : methods) {
      for (int k = method.callers.size() - 1; k >= 0; k--) {
        marker.mark(method.callers.get(k));
      }
    }
    if (usesMetrics) {
      // Both metrics get the same method array: the first reports time, the second reports count.
      MethodNode[] array = methods.toArray(new MethodNode[0]);
      callTable.showBackTraces(marker, new Metric[] {
          new CallMetric(true, array, database, kind),
          new CallMetric(false, array, database, kind),
      });
    } else {
      // Extends the caller marks to their descendants in the stack table, then maps each set bit
      // to its event; the HashSet keeps one entry per distinct MethodInfo.
      HeapPaths.markDescendants(profilingState.getStackTable(), marker);
      HashSet<MethodInfo> calls = new HashSet<MethodInfo>();
      BitIterator bi = marker.bitIterator();
      while (bi.advance()) {
        calls.add(profilingState.findEvent(bi.current()));
      }

      callTable.showMergedCallees(
          calls.toArray(MethodInfo.EMPTY),
          ArrayUtil.removeNulls(new Metric[] {
              new TimeColumn(profileSource),
              CountColumn.create(profileSource),
          }),
          marker
      );
    }
  }

  @NotNull
  private static String emptyMessage(@NotNull ProbeCategory kind, boolean empty) {
    return switch (kind) {
      case DATABASE -> empty ? "No database events recorded" : "No database events longer than 1 ms recorded";
      case JNDI -> empty ? "No JNDI calls recorded" : "No JNDI calls longer than 1 ms recorded";
      case WEB -> empty ? "No web requests recorded" : "No web requests longer than 1 ms recorded";
    };
  }

  /**
   * Metric over the recorded probe nodes of one kind, restricted to the selected method names;
   * inMilliseconds switches between the time variant (sumValue) and the count variant (maxValue).
   */
  private static final class CallMetric extends Metric {
    @NotNull
    private final HashSet<String> selectedNames = new HashSet<String>();
    @NotNull
    private final Database session;
    @NotNull
    private final ProbeCategory kind;
    private final boolean inMilliseconds;

    public CallMetric(boolean inMilliseconds, @NotNull MethodNode[] methodGroup, @NotNull Database session, @NotNull ProbeCategory kind) {
      for (MethodNode methodNode : methodGroup) {
        selectedNames.add(methodNode.methodName);
      }
      this.session = session;
      this.kind = kind;
      this.inMilliseconds = inMilliseconds;
    }

    @Override
    public long getThreadValue(@NotNull ThreadInfo th, int id) {
      // Per-thread values are not supported; only the id-based getters return data.
      throw new UnsupportedOperationException();
    }

    @Override
    public long getValueForThread(
        @NotNull ProfilingSession profileState, @NotNull ThreadInfo th,
        int id
    ) {
      throw new UnsupportedOperationException();
    }

    @Override
    public long getSampleValue(int id) {
      // Always reads the current state of the session captured at construction.
      return getValueFor(session.getState(), id);
    }

    @Override
    public long getValueFor(@NotNull ProfilingSession profileState, int id) {
      // Scans every node of the kind on each call. Example: nodes (id 7, "a", sumValue 3) and (id
      // 7, "b", sumValue 5) with only "a" selected give 3 in time mode.
      ArrayList<ProbeNode> nodes = profileState.getTracker().getNodes(kind);
      long value = 0;
      if (inMilliseconds) {
        for (int i = 0; i < nodes.size(); i++) {
          ProbeNode node = nodes.get(i);
          if (node.id == id && selectedNames.contains(node.name)) {
            value += node.sumValue;
          }
        }
      } else {
        for (int i = 0; i < nodes.size(); i++) {
          ProbeNode node = nodes.get(i);
          if (node.id == id && selectedNames.contains(node.name)) {
            value += node.maxValue;
          }
        }
      }
      return value;
    }

    @Override
    public long getScale() {
      // Scale of 1000 for the time variant and 1 for the count variant.
      return inMilliseconds ? 1000L : 1;
    }

    @NotNull
    @Override
    public ValueDisplayMode getValueMode() {
      return ValueDisplayMode.VALUE_AS_IS;
    }

    @NotNull
    @Override
    public String getName() {
      return inMilliseconds ? "Time (ms)" : "Count";
    }

    @NotNull
    @Override
    public String getDescription() {
      return inMilliseconds ?
          "Time spent in the method including time spent in subcalls" :
          "Method invocation count";
    }

    @Override
    public boolean isAvailable() {
      // Only the time variant reports itself available.
      return inMilliseconds;
    }

  }

}

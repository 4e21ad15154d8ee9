/*
 * Builds a Swing panel that shows an AllocationSession as a table-tree view. State updates come
 * from an observable; each one is delivered on the EDT to setData, which refreshes the session's
 * rows, reloads the view and syncs the expand column. setSpecs swaps in a new session for other
 * metrics but keeps the same RecordingContexts selection object. That selection also backs the
 * undo action in the popup menu. selectHotspotRow maps a frame row from the snapshot's marker
 * table onto the closest tree node that shows it.
 */
package com.alvero.ak.alloc;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.UndoAction;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.DifferenceOptionsPanel;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.arrayview.AllocationGrouping;
import com.alvero.export.ExportSection;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.TreeWalker;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.FrameTable;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import app.hash.IntIntMap;
import com.alvero.query.CountColumn;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.util2.Checks;
import com.alvero.util2.Counter;
import com.alvero.util2.FileFilterSelection;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Call tree panel; an optional toolbar filters the rows by the value of their first column.
 */
public class CallTreeModels extends JPanel implements ViewSource<AllocationEntry> {

  @NotNull public static final ActionInfo ALL_THREADS_MERGED = new ActionInfo(ActionKind.CPU_CALL_TREE_MERGED, "Call tree - All threads merged threads");
  @NotNull public static final ActionInfo BY_THREAD = new ActionInfo(ActionKind.CPU_CALL_TREE_MERGED, "Call tree - By thread");
  @NotNull public static final ActionInfo ALLOCATION_SITES = new ActionInfo(ActionKind.GARBAGE_COLLECTION, "Call tree: methods where collected objects were created");

  @NotNull private final AppComponent2 model;
  @NotNull private final Database snapshot;
  private final boolean mergeThreads;
  @NotNull private final DataView<AllocationEntry> tree;
  @NotNull private final MeasureKind settings;

  /**
   * Null until subscribe3 runs; it is replaced on each later call and disposed in removeNotify.
   */
  @Nullable private Disposable subscription;

  /**
   * Not final because setSpecs swaps in a new session; the lambdas built in the constructor read
   * this field when they run, so they follow the swap.
   */
  @NotNull private AllocationSession contentModel;

  private final boolean showSourceColumn;
  @Nullable private final HeapMarker sourceFilter;

  private final boolean showExpandToolbar;

  @NotNull
  public
  static CallTreeModels create(
      @NotNull AppComponent2 model, @NotNull Database snapshot,
      boolean mergeThreads, boolean showSourceColumn, @NotNull Metric[] specs, @Nullable HeapMarker sourceFilter,
      @NotNull String bindingKey, @NotNull ExportSection exportSection, @NotNull ActionGroup actions,
      @Nullable ActionInfo eventSource, @NotNull String viewName, boolean showExpandToolbar, @NotNull MeasureKind settings
  ) {
    CallTreeModels model2 = createWithObservable(model, snapshot, mergeThreads, showSourceColumn, specs, sourceFilter, bindingKey, exportSection, actions, eventSource, viewName, showExpandToolbar, settings, null);
    return model2;
  }

  @NotNull
  public static CallTreeModels createWithObservable(
      @NotNull AppComponent2 model, @NotNull Database snapshot,
      boolean mergeThreads, boolean showSourceColumn, @NotNull Metric[] specs,
      @Nullable HeapMarker sourceFilter,
      @NotNull String bindingKey, @NotNull ExportSection exportSection, @NotNull ActionGroup actions,
      @Nullable ActionInfo eventSource, @NotNull String viewName, boolean showExpandToolbar, @NotNull MeasureKind settings,
      @Nullable Observable<ProfilingContext> stateObservable
  ) {
    CallTreeModels model2 = new CallTreeModels(model, snapshot, mergeThreads, showSourceColumn, specs, sourceFilter, bindingKey, exportSection, actions, eventSource, viewName, showExpandToolbar, settings);
    // Without a caller-supplied stream, the panel listens to the snapshot's context updates,
    // wrapped so the subscription ends when this panel is hidden.
    model2.subscribe3(stateObservable != null ? stateObservable : Disposables.unsubscribeOnHide(snapshot.getContextUpdates(), model2));
    return model2;
  }

  public CallTreeModels(
      @NotNull AppComponent2 model, @NotNull Database snapshot,
      boolean mergeThreads, boolean showSourceColumn, @NotNull Metric[] specs,
      @Nullable HeapMarker sourceFilter,
      @NotNull String bindingKey, @NotNull ExportSection exportSection, @NotNull ActionGroup actions,
      @Nullable ActionInfo eventSource, @NotNull String viewName, boolean showExpandToolbar, @NotNull MeasureKind settings
  ) {
    super(new BorderLayout());

    this.model = model;
    this.mergeThreads = mergeThreads;
    this.settings = settings;

    ThreadAsserts.assertOnEdtUnlessAllowed();
    Checks.checkNotNullElements(specs);

    this.snapshot = snapshot;
    this.showExpandToolbar = showExpandToolbar;
    this.showSourceColumn = showSourceColumn;
    this.sourceFilter = sourceFilter;
    this.contentModel = new AllocationSession(model, snapshot, mergeThreads, showSourceColumn, specs, sourceFilter, showExpandToolbar, settings);

    tree = new ViewBuilder<AllocationEntry>()
      .withSource(contentModel)
      .withName(viewName)
      .withDisplayMode(exportSection)
      .withFilter(view -> {
        // The view's filter hook is true only when a selected entry had an allocation and was
        // replaced in the tree.
        if (this.expandIfFiltered()) return true;
        return false;
      })
      .withAutoExpand()
      .withBinding(model.getRegistry(), bindingKey)
      .build();

    // The selection object outlives session swaps: setSpecs hands it to the new session and stores
    // it on the tree again.
    RecordingContexts selection = contentModel.getSelection();

    RecordingContexts.KEY.put(tree, selection);

    if (showExpandToolbar) {
      DifferenceOptionsPanel panel = new DifferenceOptionsPanel();

      panel.addActionListener(e -> {
        tree.applyFilter(node -> {
          // Rows whose values are all zero, or whose first-column exception count is zero, are
          // hidden before the toolbar's own test on the first value.
          if (!NodeAcceptFilter.hasNonZeroValue(node, contentModel.columns)) return false;
          return panel.accepts(node.values[0]);
        });
      });

      panel.setBorder(new EmptyBorder(5, 10, 5, 10));
      add(panel, BorderLayout.NORTH);
    }

    add(new TableScrollPane(tree), BorderLayout.CENTER);

    // A source filter selects the allocation grouping adapter; otherwise the plain method adapter
    // is attached to the tree.
    if (this.sourceFilter != null) {
      new AllocationGrouping(tree, this.snapshot, sourceFilter);
    } else {
      new MethodNodeAdapter(tree);
    }

    ComponentContextFactory.putItem(tree, eventSource);

    ActionGroup popupActions = ExpandNodeAction.addActions(actions, ExpandNodeAction.ExpandOption.EXPAND_SELECTED);

    UndoAction undoAction = new UndoAction();
    undoAction.setText("Undo \"Expand Filtered Calls\"");
    undoAction.registerAccelerator(this);
    // Both inserts use index 2, so the separator inserted afterwards lands at 2 and pushes the
    // undo action to 3.
    popupActions.insert(undoAction, 2);

    popupActions.insert(new ActionGroup.Separator(null), 2);

    UndoAction.UNDOABLE_KEY.put(tree, new UndoAction.Undoable() {
      @Override
      public boolean canUndo() {
        // Undo is offered only while the selection still has a pending entry; each undo pops one
        // and reloads the rows.
        return contentModel.getSelection().hasPending();
      }
      @Override
      public void undo() {
        contentModel.getSelection().pop();
        tree.reloadItems();
      }
    });

    FileChooserHelper.setPopupActions(tree, popupActions);
  }

  public void subscribe3(@NotNull Observable<ProfilingContext> stateObservable) {
    // Disposing the old subscription first keeps a single stream feeding setData.
    Disposables.disposeQuietly(subscription);

    // Updates are moved to the EDT because setData asserts that it runs there.
    subscription = stateObservable.observeOn(EdtScheduler.getInstance()).subscribe(this::setData);
  }

  @Override
  public void removeNotify() {
    Disposables.disposeQuietly(subscription);
    super.removeNotify();
  }

  /**
   * Returns false when nothing is selected or the selected entry has no allocation, leaving the
   * tree unchanged.
   */
  private boolean expandIfFiltered() {
    AllocationEntry entry = this.tree.getSelectedItem();
    if (entry == null) return false;
    if (AllocationUtil.hasAllocation(contentModel, entry)) {
      AllocationUtil.replaceEntry(contentModel, entry, this.tree);
      return true;
    }
    return false;
  }

  private void syncSelection() {
    applyExpandState(contentModel.columns, this.tree, this.snapshot);
  }

  /**
   * Finds the first CountColumn among the metrics and shows or hides the matching view column
   * according to whether the snapshot state supports expand.
   */
  public static void applyExpandState(Metric[] columns, DataView<?> view, Database snapshot) {
    int expandColumnIndex = -1;
    for (int i = 0; i < columns.length; i++) {
      if (columns[i] instanceof CountColumn) {
        // The view's model column index is one past the metric index, e.g. a CountColumn at metric
        // 2 maps to view column 3.
        expandColumnIndex = i + 1;
        break;
      }
    }

    if (expandColumnIndex == -1) {
      // Without a CountColumn there is nothing to toggle.
      return;
    }

    boolean supports = snapshot.getState().supportsExpand();

    Column col = view.getColumnByModel(expandColumnIndex);
    // The column's sortable flag records the last applied support state, so visibility changes
    // only when that state flips.
    boolean prev = col.sortable;
    col.sortable = supports;

    if (prev != supports) {
      view.setColumnVisible(expandColumnIndex, supports);
    }
  }

  /**
   * Order matters: rows are rebuilt from the new state before the tree reloads, and the expand
   * column is synced after that.
   */
  private void setData(@NotNull ProfilingContext state) {
    ThreadAsserts.assertOnEdt();

    contentModel.refreshRows(state);
    tree.reloadItems();
    syncSelection();
  }

  public boolean isEmpty() {
    return tree.getRowCount() == 0;
  }

  /**
   * Rebuilds the session for new metrics while carrying over the selection, then rebinds the tree
   * and expands its top two levels.
   */
  public void setSpecs(@NotNull Metric[] specs) {
    RecordingContexts selection = contentModel.getSelection();

    contentModel = new AllocationSession(
        model, snapshot, mergeThreads, showSourceColumn, specs, sourceFilter, showExpandToolbar, settings);

    // Rows are loaded from the snapshot's current state right away rather than waiting for the
    // next update.
    contentModel.refreshRows(snapshot.getState());
    contentModel.setSelection(selection);
    RecordingContexts.KEY.put(tree, selection);
    tree.bindModels(contentModel, contentModel.getObservers());

    syncSelection();
    tree.expandTwoLevels();
  }

  @NotNull
  @Override
  public JComponent createView() {
    return this;
  }

  @NotNull
  @Override
  public DataView<AllocationEntry> getBinding() {
    DataView<AllocationEntry> tree = this.tree;
    return tree;
  }

  /**
   * Selects the tree node that best matches a frame row: the row itself if it is shown, or else
   * its nearest shown ancestor.
   */
  public void selectHotspotRow(int row) {
    final IntIntMap rc = new IntIntMap();
    FrameTable markers = this.snapshot.getState().getMarkers();

    int checkedRow = row;
    int level = 0;
    // Maps each frame on the chain from the row up to the root to a negative depth until
    // parentFrameOf gives a negative index. For example, row 7 with parent 3 and root 1 gives 7 to
    // -1, 3 to -2 and 1 to -3.
    while (row >= 0) {
      level--;
      rc.put(row, level);
      row = markers.parentFrameOf(row);
    }

    FileFilterSelection matchResult = new FileFilterSelection();
    final Counter maxLevel = new Counter(Integer.MIN_VALUE);

    new TreeWalker(this.tree.getTreeModel()) {
      protected boolean visit(@NotNull AllocationEntry entry) {
        Object item = entry.data;
        if (item instanceof CallFrame) {
          int ix = ((CallFrame)item).getIndex();
          int lvl = rc.get(ix);
          // A level of 0 marks a frame that is not on the chain; a higher level is closer to the
          // target row, so it replaces the earlier match.
          if (lvl != 0 && lvl > maxLevel.get()) {
            matchResult.select(entry);
            maxLevel.set(lvl);

            // Level -1 can only be the target row, so no better match exists and the visit returns
            // false here.
            if (lvl == -1) {
              Checks.assertEquals(checkedRow, ix);
              return false;
            }
          }
        }
        return true;
      }

      @Override
      protected boolean accept(@NotNull Object o) {
        return visit((AllocationEntry)o);
      }
    }.walkAll();

    AllocationEntry node = (AllocationEntry)matchResult.getSelected();
    // When no frame on the chain appears in the tree, the current selection stays as it is.
    if (node == null) {
      return;
    }

    this.tree.selectItem(node);
    SwingUtils.ensureLeadRowVisible(this.tree);
  }
}

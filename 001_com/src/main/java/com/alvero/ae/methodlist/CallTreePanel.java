/*
 * Shows a call tree table built from a CallContext model and keeps it fed from a stream of
 * profiling sessions. The factories build the panel and then bind it to an Observable, by default
 * one from ObservableUtils.bindSource over the Database. Each session emitted is delivered through
 * EventQueueScheduler and rebuilt into the model; the table is then refreshed and the count column
 * is shown or hidden by the session's paused state. An optional DifferencePanel above the table
 * filters rows. The table gets context keys, a popup menu with expand actions and an undo tied to
 * the model's ProbeStack. setFilters swaps in a new model while keeping that ProbeStack.
 */
package com.alvero.ae.methodlist;

import app.hash.FrameStack;
import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.UndoAction;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CostCategory;
import com.alvero.ui.DifferencePanel;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.inspect.AllocationSelection;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TreeTraverser;
import com.alvero.ae.treetable.Palette;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.probe.db.CountColumn;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ProfileData;
import com.alvero.ui.methodlist.StackSource;
import com.alvero.support.PortHolder;
import com.alvero.support.TimerHolder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CallTreePanel extends JPanel implements TreeDataSource<CallEntry> {

    /**
     * TITLE refers to this same MessageItem object.
     */
    @NotNull
    public static final MessageItem ALL_THREADS_TAB = new MessageItem(ActionResources.cpuCallTreeMerged, "Call tree - All threads");
    @NotNull
    public static final MessageItem TITLE = ALL_THREADS_TAB;
    @NotNull
    public static final MessageItem BY_THREAD_TAB = new MessageItem(ActionResources.cpuCallTreeMerged, "Call tree - By thread");

    @NotNull
    public static CallTreePanel create(@NotNull ServiceComponent dataSource,
                                       @NotNull Database threadSource,
                                       boolean expandOnOpen,
                                       @NotNull Metric[] metricFilters,
                                       @Nullable MemPartMarker memPartMarker,
                                       @NotNull String bundle,
                                       @NotNull Palette palette,
                                       @NotNull ActionGroup actions,
                                       @Nullable MessageItem sourceTab,
                                       @NotNull String name,
                                       boolean showFilterBox,
                                       @NotNull CostCategory viewSettings) {
        // Passes a null observable, so the panel ends up bound to threadSource through
        // ObservableUtils.bindSource.
        CallTreePanel panel = createWithObservable(dataSource,
                threadSource,
                expandOnOpen,
                metricFilters,
                memPartMarker,
                bundle,
                palette,
                actions,
                sourceTab,
                name,
                showFilterBox,
                viewSettings,
                null);
        return panel;
    }

    @NotNull
    public static CallTreePanel create(@NotNull ServiceComponent dataSource,
                                       @NotNull Database threadSource,
                                       boolean expandOnOpen,
                                       @NotNull Metric[] metricFilters,
                                       @Nullable MemPartMarker memPartMarker,
                                       @NotNull String bundle,
                                       @NotNull Palette palette,
                                       @NotNull ActionGroup actions,
                                       @Nullable MessageItem sourceTab,
                                       @NotNull String name,
                                       boolean showFilterBox,
                                       @NotNull CostCategory viewSettings,
                                       @Nullable Observable<ProfilingSession> observable) {
        return createWithObservable(dataSource, threadSource, expandOnOpen, metricFilters, memPartMarker, bundle,
                palette, actions, sourceTab, name, showFilterBox, viewSettings, observable);
    }

    @NotNull
    public static CallTreePanel createWithObservable(@NotNull ServiceComponent dataSource,
                                                     @NotNull Database threadSource,
                                                     boolean expandOnOpen,
                                                     @NotNull Metric[] metricFilters,
                                                     @Nullable MemPartMarker memPartMarker,
                                                     @NotNull String bundle,
                                                     @NotNull Palette palette,
                                                     @NotNull ActionGroup actions,
                                                     @Nullable MessageItem sourceTab,
                                                     @NotNull String name,
                                                     boolean showFilterBox,
                                                     @NotNull CostCategory viewSettings,
                                                     @Nullable Observable<ProfilingSession> observable) {
        CallTreePanel panel = new CallTreePanel(dataSource,
                threadSource,
                expandOnOpen,
                metricFilters,
                memPartMarker,
                bundle,
                palette,
                actions,
                sourceTab,
                name,
                showFilterBox,
                viewSettings);
        // The default stream needs the panel itself, so it can only be made after construction,
        // and the binding happens here rather than in the constructor.
        if (observable == null) {
            observable = ObservableUtils.bindSource(threadSource, panel);
        }
        panel.setObservable(observable);
        return panel;
    }

    /**
     * The constructor arguments kept here are the ones setFilters needs to build a replacement
     * CallContext.
     */
    @NotNull
    private final ServiceComponent dataSource;
    @NotNull
    private final Database threadSource;
    @NotNull
    private final com.alvero.ae.tree.ActionGroup<CallEntry> table;
    @NotNull
    private final CostCategory viewSettings;

    /**
     * Current session subscription; it is disposed before a new one is set and when the panel is
     * removed.
     */
    @Nullable
    private Disposable subscription;

    /**
     * Not final: setFilters replaces it. The lambdas in the constructor read this field when they
     * run, so they see the replacement.
     */
    @NotNull
    private CallContext model;
    private final boolean expandOnOpen;
    private final boolean showFilterBox;

    @Guarded
    public CallTreePanel(@NotNull ServiceComponent dataSource,
                         @NotNull Database threadSource,
                         boolean expandOnOpen,
                         @NotNull Metric[] metricFilters,
                         @Nullable MemPartMarker memPartMarker,
                         @NotNull String bundle,
                         @NotNull Palette palette,
                         @NotNull ActionGroup actions,
                         @Nullable MessageItem sourceTab,
                         @NotNull String name,
                         boolean showFilterBox,
                         @NotNull CostCategory viewSettings) {
        super(new BorderLayout());
        this.dataSource = dataSource;
        this.viewSettings = viewSettings;
        // Rejects a metric array with null elements before it reaches CallContext.
        Preconditions2.checkNoNullElements(metricFilters);

        this.threadSource = threadSource;
        this.showFilterBox = showFilterBox;
        this.expandOnOpen = expandOnOpen;
        model = new CallContext(dataSource, threadSource, expandOnOpen, metricFilters, showFilterBox, viewSettings);
        // The builder's filter callback is toggleSelectedNode, which reports whether the selected
        // entry could be attached.
        table = new TreeTableBuilder<CallEntry>()
                .from(model)
                .setName(name)
                .setStyle(palette)
                .setFilters(c -> toggleSelectedNode())
                .enableExpandAll()
                .setBundle(dataSource.getRegistry(), bundle)
                .build();
        ProbeStack filterStack = model.getProbeStack();
        // Ties the model's ProbeStack to this table; setFilters registers the same stack again
        // after it swaps the model.
        ProbeStack.REGISTRY.register(table, filterStack);
        // The callee list below this tree (ae.callgraph.CalleeView) is narrowed to the selected frame.
        StackSource.REGISTRY.register(table, this::getSelectedStacks);

        if (showFilterBox) {
            DifferencePanel diffPanel = new DifferencePanel();
            diffPanel.addActionListener(event -> {
                // A row passes only when at least one of its values is nonzero and the
                // DifferencePanel accepts its first value, values[0].
                table.applyFilter((CallEntry entry) -> {
                    if (!NonZeroNodeFilter.hasNonZeroValue(entry, model.columns)) {
                        return false;
                    }
                    return diffPanel.accepts(entry.values[0]);
                });
            });
            diffPanel.setBorder(new EmptyBorder(5, 10, 5, 10));
            add(diffPanel, BorderLayout.NORTH);
        }

        add(new TableScrollPane(table), BorderLayout.CENTER);

        // With a MemPartMarker the table gets an AllocationSelection, otherwise a TableListener;
        // both are built only for their effect, and no reference is kept.
        if (memPartMarker != null) {
            new AllocationSelection(table, threadSource, memPartMarker);
        } else {
            new TableListener(table);
        }

        // Reads the Database state each time the key is asked for, not once here.
        ActionContexts.put(table, MenuKeys.snapshot, threadSource::getState);

        ActionContexts.addItem(table, sourceTab);

        ActionGroup expandActions = ExpandNodeAction.appendActions(actions, ExpandNodeAction.ExpandMode.EXPAND_SELECTED);
        UndoAction undoAction = new UndoAction();
        undoAction.setText("Undo \"Expand Filtered Calls\"");
        undoAction.registerAcceleratorAncestor(this);
        // Both inserts use position 2, so the separator pushes the undo down one; [a, b, c]
        // becomes [a, b, undo, c] and then [a, b, separator, undo, c].
        expandActions.insertAt(undoAction, 2);
        expandActions.insertAt(new ActionGroup.SeparatorAction(null), 2);

        // Undo is offered while the current model's ProbeStack has pending entries. Undoing pops
        // one entry and refreshes the table.
        UndoAction.undoRegistry.register(table, new UndoAction.Undoable() {
            @Override
            public boolean canUndo() {
                return model.getProbeStack().hasPending();
            }

            @Override
            public void undo() {
                model.getProbeStack().pop();
                table.refreshModel();
            }
        });

        PopupMenus.attach(table, expandActions);

    }

    public void setObservable(@NotNull Observable<ProfilingSession> observable) {
        // The earlier subscription is dropped first, so only the newest Observable feeds
        // onDataLoaded.
        ObservableUtils.disposeQuietly(subscription);
        subscription = observable
                .observeOn(EventQueueScheduler.getInstance())
                .subscribe(this::onDataLoaded);
    }

    // setObservable under the names the monitor and allocation panels bind their sessions with.
    public void bindSnapshots(@NotNull Observable<ProfilingSession> observable) { setObservable(observable); }

    public void bindData(@NotNull Observable<ProfilingSession> observable) { setObservable(observable); }

    @Override
    public void removeNotify() {
        // Stops session updates once the panel leaves its container.
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }

    /**
     * The selected call frame and its descendants, marked as Binding.create marks them; null when no
     * frame below the root is selected.
     */
    @Nullable
    private PooledMarker getSelectedStacks() {
        CallEntry entry = table.getSelectedValue();
        // Entries without a CallFrame, and the root frame, give null.
        if (entry == null || !(entry.data instanceof CallFrame frame) || frame.isRoot()) {
            return null;
        }
        ProfileData profile = threadSource.getState().getContext();
        // A fresh summary marker gets the selected frame's index, then HeapPaths marks that
        // frame's descendants in the same marker.
        PooledMarker mark = profile.createSummary();
        mark.mark(frame.getIndex());
        HeapPaths.markDescendants(profile, mark);
        return mark;
    }

    private boolean toggleSelectedNode() {
        // Returns true only when the selected entry is known to SelectionOps for the current model
        // and has been attached to the table.
        CallEntry entry = table.getSelectedValue();
        if (entry == null) {
            return false;
        }
        if (SelectionOps.hasEntry(model, entry)) {
            SelectionOps.attach(model, entry, table);
            return true;
        }
        return false;
    }

    private void syncSelectionState() {
        // Uses the current model's columns, so it follows any model set by setFilters.
        applyFilterStateFromSource(threadSource, model.columns, table);
    }

    public static void applyFilterStateFromSource(@NotNull Database threadSource, @NotNull Metric[] metricFilters, @NotNull com.alvero.ae.tree.ActionGroup<?> table) {
        applyFilterState(threadSource.getState(), metricFilters, table);
    }

    public static void applyFilterState(@NotNull ProfilingSession threadSource, @NotNull Metric[] metricFilters, @NotNull com.alvero.ae.tree.ActionGroup<?> table) {
        // The table column is the metric position plus one, so the metrics [Time, Count] map Count
        // to column 2. With no CountColumn, nothing changes.
        int index = -1;
        for (int r = 0; r < metricFilters.length; r++) {
            if (metricFilters[r] instanceof CountColumn) {
                index = r + 1;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        boolean paused = threadSource.isPaused();
        TreeColumn col = table.getColumnDef(index);
        boolean oldResizable = col.resizable;
        // The column's resizable flag stores the last paused state. Visibility is set only when
        // that flag flips, making the count column visible while the session is paused.
        col.resizable = paused;
        if (oldResizable != paused) {
            table.setColumnVisible(index, paused);
        }
    }

    @Guarded
    private void onDataLoaded(@NotNull ProfilingSession session) {
        // Rows are rebuilt before the table refresh reads them, and column visibility is synced
        // against the refreshed table.
        model.collectRows(session);
        table.refreshModel();
        syncSelectionState();
    }

    public boolean isEmpty() {
        // Counts the table's current rows, so entries under collapsed nodes or removed by a filter
        // do not count.
        return table.getRowCount() == 0;
    }

    public void setFilters(@NotNull Metric[] filters) {
        // Keeps the old ProbeStack so filters already applied survive the model swap. The new
        // model is filled from the Database's current state before the stack is applied and the
        // table is switched to it.
        ProbeStack stack = model.getProbeStack();
        model = new CallContext(dataSource, threadSource, expandOnOpen, filters, showFilterBox, viewSettings);
        model.collectRows(threadSource.getState());
        model.setFilter(stack);
        ProbeStack.REGISTRY.register(table, stack);
        table.setModels(model, model.getElementStore());
        syncSelectionState();
        // After the swap the tree is expanded two levels.
        table.expandTwoLevels();
    }

    public void setMetrics(@NotNull Metric[] filters) { setFilters(filters); }

    /**
     * Same behavior as selectFirstMatch, under another name.
     */
    public void selectFrame(int stackIndex) { selectFirstMatch(stackIndex); }

    @NotNull
    public com.alvero.ae.tree.ActionGroup<CallEntry> getSelection() { return getTreeModel(); }

    @NotNull
    @Override
    public JComponent getComponent() {
        return this;
    }

    @NotNull
    @Override
    public com.alvero.ae.tree.ActionGroup<CallEntry> getTreeModel() {
        return table;
    }

    public void selectFirstMatch(int childIndex) {
        // Maps each frame on the path from childIndex up to its ancestors to a negative depth: the
        // child gets -1, its parent -2, and so on. The walk stops when parentFrame gives a
        // negative index.
        FrameStack framePathMatcher = new FrameStack();
        FrameTable stackTable = threadSource.getState().getStackTable();
        for (int pathIndex = -1, frameIndex = childIndex; frameIndex >= 0; pathIndex--, frameIndex = stackTable.parentFrame(frameIndex)) {
            framePathMatcher.put(frameIndex, pathIndex);
        }
        TimerHolder<CallEntry> match = new TimerHolder<>();
        // The holders give the anonymous traverser mutable state. bestPath starts at
        // Integer.MIN_VALUE so any frame on the path beats it.
        PortHolder bestPath = new PortHolder(Integer.MIN_VALUE);
        new TreeTraverser<CallEntry>(table.getDataModel()) {
            @Override
            protected boolean acceptElement(@NotNull CallEntry entry) {
                Object data = entry.data;
                if (data instanceof CallFrame) {
                    int currentIndex = ((CallFrame) data).getIndex();
                    // A depth of 0 is treated as off the path. A larger value is closer to the
                    // target: with frames 7 (child), 3 and 0 mapped to -1, -2 and -3, an entry for
                    // frame 3 is kept until frame 7 is found.
                    int currentPath = framePathMatcher.depthOf(currentIndex);
                    if (currentPath != 0 && currentPath > bestPath.getValue()) {
                        match.set(entry);
                        bestPath.set(currentPath);
                        if (currentPath == -1) {
                            // optimization - shortcut traversal
                            Preconditions2.requireEqual(childIndex, currentIndex);
                            // A depth of -1 is the requested frame itself, so returning false ends
                            // the search there.
                            return false;
                        }
                    }
                }
                return true;
            }
        }.traverse();
        CallEntry targetEntry = match.get();
        // No entry on the frame's path is in the tree, so the selection is left unchanged.
        if (targetEntry == null) {
            return;
        }
        table.selectValue(targetEntry);
        SwingUtils2.scrollToLeadSelection(table);
    }


}

/*
 * Shows the threads of a heap snapshot as a sortable tree with name, state and retained-size
 * columns, plus an action toolbar, checkboxes for internal and idle threads, and a name filter.
 * Each profiling context emitted by the observable is stored and triggers refreshRows, and so does
 * every change of a setting, checkbox or filter pattern. refreshRows hands computeRows to the
 * tree's async model, which rebuilds the rows from the current settings. computeRows turns
 * snapshot samples into ThreadNodes through ThreadTreeBuilder and gives each node the rank that
 * the retained-size column looks up in the HeapSnapshot.
 */
package com.alvero.threads.tree;

import static com.alvero.ui.Dimens.BASE_FONT;
import static com.alvero.ui.Dimens.scaled;
import static com.alvero.ak.action.ActionGroup.BLANK_SEPARATOR;

import com.alvero.actions.RetainedObjectsAction;
import com.alvero.actions.SelectedObjectsAction;
import com.alvero.actions.ToggleStateAction;
import com.alvero.di.AppComponent2;
import app.hash.HandleResolver;
import com.alvero.collections.primitives.SampleListener;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SystemThreads;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ThreadSample;
import com.alvero.alloc.ClassKey;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.types.ThreadDecoder;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.prefs.ConfigFlag;
import com.alvero.prefs.ProfilerSession;
import com.alvero.rx.Disposables;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.PatternFilterPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ToolbarPanel;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionGroup.Separator;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ak.action.ContextMenu;
import com.alvero.laf.metal.Theme;
import com.alvero.ak.ad.theme.base.TextFieldTheme;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.toggle.CollapsiblePanel;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.aj.stacktrace.CopyAllStackTracesAction;
import com.alvero.ak.aj.stacktrace.CopyStackTraceAction;
import com.alvero.ui.tree.ColumnBuilder;
import com.alvero.tree.model.ColumnFactory;
import com.alvero.tree.model.ColumnHeading;
import com.alvero.tree.model.EventFilter;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.NodeTree;
import com.alvero.tree.model.SplitOverlayPane;
import com.alvero.tree.model.TreeController;
import com.alvero.ak.ag.actions.CollapseAllAction;
import com.alvero.ak.ag.actions.ExpandAllAction;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadsPanel2 extends JPanel {
    public static @NotNull ThreadsPanel2 create(@NotNull AppComponent2 session, @NotNull Database database) {
        // The panel is built from the database's memory part and from the object that
        // Disposables.createComponent passes in as o, which the constructor takes as the snapshot
        // observable.
        return Disposables.createComponent(database, (o) -> new ThreadsPanel2(session, database.requireMemPart(), o));
    }

    private final @NotNull ToolbarPanel contentPanel = new ToolbarPanel();
    private final @NotNull JCheckBox internalThreadsBox = ComponentUtils.createCheckBox("Internal threads{n}");
    private final @NotNull ConfigFlag idleThreadsSetting;
    private final @NotNull JCheckBox idleThreadsBox = ComponentUtils.createCheckBox("Idle threads{a}");
    private final @NotNull PatternFilterPanel threadFilter;
    private final @NotNull ConfigFlag applyFiltersSetting;
    private final @NotNull ConfigFlag internalThreadsSetting;
    private final @NotNull NodeTree<TreeNode> threadRows = new NodeTree<>();
    private final @NotNull AppComponent2 session;
    /**
     * Holds the latest context from the observable. It is null until the first emission, and while
     * it is null computeRows yields no rows.
     */
    private @Nullable ProfilingContext snapshot;

    @SuppressWarnings("FieldCanBeLocal")
    private final @NotNull Disposable snapshotSubscription;

    private final @NotNull HeapSnapshot heap;

    public ThreadsPanel2(@NotNull AppComponent2 session, @NotNull HeapSnapshot heap, @NotNull Observable<@NotNull ProfilingContext> snapshots) {
        super(new BorderLayout());
        this.session = session;
        this.heap = heap;
        // This subscription is disposed in removeNotify. Every emission replaces snapshot and
        // rebuilds the rows.
        snapshotSubscription = snapshots.subscribe(this::onSnapshotChanged);
        var preferences = this.session.getRegistry();
        // Each setting is read from the session registry under the key shown. The apply-filters,
        // internal-threads and idle-threads flags all default to true.
        threadFilter = new PatternFilterPanel(null, new ProfilerSession(preferences, "threads.filter.thread"), true, false);
        applyFiltersSetting = new ConfigFlag(preferences, "threads.apply-filters", true);
        internalThreadsSetting = new ConfigFlag(preferences, "threads.internal-threads", true);
        idleThreadsSetting = new ConfigFlag(preferences, "threads.idle-threads", true);
        init();
    }

    @Override
    public void removeNotify() {
        // Disposing here stops later snapshots from calling refreshRows. The subscription is not
        // recreated if the panel is added again.
        Disposables.disposeQuietly(snapshotSubscription);
        super.removeNotify();
    }

    private void onSnapshotChanged(@NotNull ProfilingContext snapshot) {
        this.snapshot = snapshot;
        refreshRows();
    }

    private void init() {
        add(contentPanel, BorderLayout.CENTER);
        // UI config
        ComponentContextFactory.put(this, PropertyKeys.item, () -> ThreadTreeUtils.getSelectedNode(threadRows));
        // Like the item supplier above, these are evaluated when asked, so actions see the tree
        // selection at that moment rather than at init.
        ComponentContextFactory.put(this, PropertyKeys.itemList, () -> ThreadTreeUtils.getThreadNodes(threadRows));
        ComponentContextFactory.put(this, PropertyKeys.objectCount, this::buildSelectedStack);
        ComponentContextFactory.putItem(this, new ActionInfo(ActionKind.THREADS.withExtension("hprof"), "Threads"));
        var header = contentPanel.getHeader();
        header.setTitle("Threads");
        header.setItem("Stack traces of all threads");
        // UI init
        addActionRow();
        addShowOptions();
        addFilterRow();

        // UI content
        ColumnBuilder nameColumn = ThreadTreeUtils.createThreadTree(session);
        ColumnBuilder stateColumn = ColumnBuilder.create()
                .setController(ColumnHeading.of("State").setTooltip("Thread state"))
                .setRendererSupplier(ThreadStateRenderer::new)
                .setSelection(ColumnFactory.forComparator(new ThreadStateComparator()));
        // Retained Size sorts in descending order by default through RetainedSizeComparator. Its
        // renderer and its comparator read sizes from the same heap.
        ColumnBuilder retainedColumn = ColumnBuilder.create()
                .setController(ColumnHeading.of("Retained Size").setTooltip("Retained memory size of the thread (in bytes)"))
                .setRendererSupplier(() -> new RetainedSizeRenderer(heap))
                .setSelection(ColumnFactory.forComparator(new RetainedSizeComparator(heap)).setOrder(SortOrder.DESC));
        threadRows
                .addColumn(nameColumn)
                .addColumn(stateColumn)
                .addColumn(retainedColumn);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new SplitOverlayPane(threadRows), BorderLayout.NORTH);

        var treeController = new TreeController<@NotNull TreeNode>(threadRows);
        tablePanel.add(treeController.getLayer(), BorderLayout.CENTER);

        // events
        IconSet ic = session.getThreadPool();
        // Each filtered mouse event builds a new context menu with fresh action instances and
        // shows it at the event.
        treeController.getMouseEvents()
                .filter(new EventFilter())
                .subscribe((e) -> ContextMenu.create()
                        .setInvoker(threadRows)
                        .setItems(
                                new Separator("Open"),
                                new SelectedObjectsAction(),
                                new RetainedObjectsAction(session),
                                BLANK_SEPARATOR,
                                new ExpandAllAction(ic.expandAllIcon, threadRows),
                                new CollapseAllAction(ic.collapseAllIcon, threadRows),
                                BLANK_SEPARATOR,
                                new CopyAllStackTracesAction(session),
                                new CopyStackTraceAction(session)
                        ).showFromEvent(e)
                );

        contentPanel.getButtonComponents().setContent(tablePanel);
        // This is the initial fill. With no snapshot yet, it shows an empty tree.
        refreshRows();
    }

    private @Nullable ClassKey buildSelectedStack() {
        var node = ThreadTreeUtils.getSelectedNode(threadRows);
        // Wraps the selected node's rank in a ClassKey for the objectCount context. It is null
        // when nothing is selected.
        return node != null ? new ClassKey(node.getRank()) : null;
    }

    private void addActionRow() {
        TextFieldTheme theme = Theme.borderBaseTheme;
        CollapsiblePanel collapsePanel = new CollapsiblePanel();
        collapsePanel.setBorder(BorderFactory.createEmptyBorder(0, theme.padding.left, 0, theme.padding.right));
        GridBuilder gb = new GridBuilder(1);
        IconSet ic = session.getThreadPool();
        ToggleStateAction applyFilters = ThreadTreeUtils.createApplyFiltersButton(ic);
        // Toggling apply-filters stores the flag and rebuilds the rows. computeRows passes the
        // flag to the tree builder as setResolveInlined.
        CheckBoxBinder.bindProperty(
                applyFilters.getEnabledState(),
                applyFiltersSetting,
                (e) -> refreshRows()
        );

        var expandAction = new ExpandAllAction(ic.expandAllIcon, threadRows);
        expandAction.registerAccelerator(this);

        var collapseAction = new CollapseAllAction(ic.collapseAllIcon, threadRows);
        collapseAction.registerAccelerator(this);

        var copyAction = new CopyAllStackTracesAction(session);
        copyAction.registerAccelerator(this);
        ActionToolbar toolbar = new ActionToolbar(
                new ActionGroup(
                        applyFilters, BLANK_SEPARATOR,
                        expandAction, collapseAction, BLANK_SEPARATOR,
                        copyAction
                ),
                0);
        toolbar.updateItems();
        gb.addWide(toolbar);
        gb.layoutInto(collapsePanel);
        contentPanel.getButtonBar().addSection(collapsePanel);
    }

    private void addShowOptions() {
        TextFieldTheme theme = Theme.borderBaseTheme;
        CollapsiblePanel collapsePanel = new CollapsiblePanel();
        collapsePanel.setBorder(BorderFactory.createEmptyBorder(scaled(1.0), theme.padding.left, 0, theme.padding.right));
        GridBuilder gb = new GridBuilder(1);
        gb.add(SwingUtils.createCaptionLabel("Show")).setGap(1);
        // Each checkbox takes its initial state from its stored flag before binding, so the first
        // display matches the settings.
        internalThreadsBox.setSelected(internalThreadsSetting.get());

        // Each toggle writes its flag and calls refreshRows. computeRows reads the flag, not the
        // box.
        CheckBoxBinder.bindCheckBoxWithCallback(
                internalThreadsBox, internalThreadsSetting,
                (e) -> refreshRows()
        );
        gb.add(internalThreadsBox).setWeight(scaled(0.75));
        idleThreadsBox.setSelected(idleThreadsSetting.get());

        CheckBoxBinder.bindCheckBoxWithCallback(
                idleThreadsBox, idleThreadsSetting,
                (e) -> refreshRows()
        );
        gb.add(idleThreadsBox).setWeight(scaled(0.25));
        gb.layoutInto(collapsePanel);
        contentPanel.getButtonBar().addSection(collapsePanel);
    }

    private void addFilterRow() {
        TextFieldTheme theme = Theme.borderBaseTheme;
        CollapsiblePanel collapsePanel = new CollapsiblePanel();
        collapsePanel.setBorder(BorderFactory.createEmptyBorder(scaled(1.5), theme.padding.left, 0, theme.padding.right));
        GridBuilder gb = new GridBuilder(2);
        gb.addRow(SwingUtils.createCaptionLabel("Filter")).setGap(1).setSpacing(scaled(0.75));
        gb.add(ComponentUtils.createLabelFor("by thread{r}", threadFilter.getMatcherField())).setFill(BASE_FONT.value).setSpacing(scaled(0.25));
        gb.addWide(threadFilter).setSpacing(scaled(0.25));
        // Every match change from the filter rebuilds the rows, and computeRows picks up the
        // current Matcher.
        threadFilter.getMatchObservable().subscribe((e) -> refreshRows());
        gb.layoutInto(collapsePanel);
        contentPanel.getButtonBar().addSection(collapsePanel);
    }

    private void refreshRows() {
        // computeRows is passed as the element supplier for the async model to call.
        // ThreadRowMapper gives each row its identity key, and TreeNode::getChildren supplies each
        // subtree.
        threadRows.applyModelAsync(
                FilteredTreeModel.<@NotNull TreeNode, @NotNull TreeNode>create()
                        .setChildrenFunction(TreeNode::getChildren)
                        .setValueAccessor(ThreadRowMapper.MAPPER)
                        .setElementSupplier(this::computeRows));
    }

    private @NotNull List<TreeNode> computeRows() {
        // Reading the field once keeps a single snapshot for the whole build, even if
        // onSnapshotChanged replaces the field in the meantime.
        ProfilingContext snapshot = this.snapshot;
        if (snapshot == null) {
            return List.of();
        }
        // The predicate starts by accepting every thread and is narrowed by one condition for each
        // unchecked box or active pattern.
        Predicate<ThreadNode> pred = MathUtils.alwaysTrue();
        if (!internalThreadsSetting.get()) {
            // With internal threads hidden, any name that SystemThreads recognizes is dropped.
            pred = pred.and((next) -> !SystemThreads.isSystemThread(next.getName()));
        }
        if (!idleThreadsSetting.get()) {
            // With idle threads hidden, only nodes whose state is exactly 5 pass.
            pred = pred.and((next) -> next.getState() == 5);
        }
        Matcher matcher = threadFilter.getCurrentMatcher();
        if (matcher != null) {
            // The filter's single Matcher is reset to each thread name before find, so a name
            // passes when the pattern occurs anywhere in it. The same Matcher is also handed to
            // every node through setMatcher.
            pred = pred
                    .and(new Predicate<ThreadNode>() {
                        @Override
                        public synchronized boolean test(ThreadNode next) {
                            return matcher.reset(next.getName()).find();
                        }
                    })
                    .and((next) -> matcher.reset(next.getName()).find());
        }

        // The resolver is built once per rebuild and shared by every sample the listener sees.
        HandleResolver threadMapper = collectRetainedSizes();

        ThreadTreeBuilder treeBuilder = ThreadTreeBuilder.create(snapshot)
                .setResolveInlined(applyFiltersSetting.get())
                .setFilter(pred);

        // For each sample, the thread record is looked up by the sample's thread id. It is added
        // to the builder with the matcher, the out-of-memory flag, the state and the start time,
        // and the frames built from the top of its stack become its children.
        snapshot.listeners.addListener((SampleListener<ThreadSample>) sample -> {
            ThreadRecord thread = (ThreadRecord) snapshot.getThreadTable().lookup(sample.thread);
            ThreadNode threadNode = treeBuilder.addThread(thread)
                    .setMatcher(matcher)
                    .setSelected(sample.isOutOfMemory(snapshot))
                    .setState(sample.getState())
                    .setCpuTime(sample.getStartNs());
            var treeRoot = treeBuilder.buildFrames(thread, sample.getStackTop());
            threadNode.addChildren(treeRoot);
            // A rank of 0 from the resolver means setRank is not called for that node.
            int rank = threadMapper.rankOf(sample.getStartNs());
            if (rank != 0) {
                threadNode.setRank(rank);
            }
            return true;
        });
        return treeBuilder.getVisibleNodes();
    }

    /**
     * Scans the heap's scratch set and, for each object whose class decoder is a ThreadDecoder,
     * maps its non-zero thread id to the object's address. Objects whose thread id is 0 are left
     * out. Ranks taken from this resolver are the values that RetainedSizeRenderer and
     * RetainedSizeComparator pass to heap.getRetainedSize.
     */
    private @NotNull HandleResolver collectRetainedSizes() {
        HandleResolver handles = new HandleResolver();
        for (BitMarkerIterator it = heap.getScratchSet().iterator(); it.next(); ) {
            int addr = it.current();
            var decoder = heap.getClassInfoOf(addr).getDecoder();
            if (decoder instanceof ThreadDecoder threadDecoder) {
                long threadId = threadDecoder.readTid(heap, addr);
                if (threadId != 0) {
                    handles.put(threadId, addr);
                }
            }
        }
        return handles;
    }
}

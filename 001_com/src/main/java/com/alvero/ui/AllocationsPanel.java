/*
 * Builds the allocation-profiling panel over one Database. It has a telemetry tab, then tabs for
 * classes, two allocation trees, a flame graph, two hot-spot views and a method list, each passed
 * to addTab as a factory. Most analysis views call one shared supplier of lower detail tabs, so
 * each view builds its own set. While the panel is displayable, it listens to the database's live
 * agent session, if there is one. On connection termination or any agent status change it posts a
 * refresh of the header's active flag and mode line.
 */
package com.alvero.ui;

import com.alvero.agent.session.AgentSession;
import com.alvero.agent.session.AgentStatus;
import com.alvero.agent.session.ConnectionState;
import com.alvero.agent.session.ConnectionStateListener;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.rx.ObservableUtils;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.Database;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.EventDispatch;
import com.alvero.ae.allocation.AllocationModeLabel;
import com.alvero.ae.callgraph.AllocatorMethodsView;
import com.alvero.ae.callgraph.CalleeView;
import com.alvero.ae.callgraph.HotSpotView;
import com.alvero.ae.callgraph.AllocationMetric;
import com.alvero.ui.callgraph.MethodListModel;
import com.alvero.ui.callgraph.MethodListView;
import com.alvero.ae.statistics.AllocationTreeFactory;
import com.alvero.ae.columns.TelemetryPanel;
import com.alvero.ae.al.loading.LoadingOverlay;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.allocations.AllocationFlameGraphPanel;
import com.alvero.ae.ae.comparison.AllocationClassLists;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.BackTracesTab2;
import com.alvero.ae.tabs.MergedCalleesWithPathTab;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.selection.ClassesTab;
import com.alvero.selection.DetailsTab;
import com.alvero.ae.widget.InfoPanel;
import com.alvero.ae.widget.ToggleButton;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

public final class AllocationsPanel
extends TabPanel {
    @NotNull
    public static final String TITLE = "Allocations";
    /**
     * Cost category bound to the panel in the constructor; the same value is handed to the
     * back-trace and merged-callee tabs.
     */
    @NotNull
    private static final CostCategory viewType = CostCategory.ALLOCATIONS;
    @NotNull
    private final Database session;
    /**
     * Live controller taken from the database; when null, addNotify registers no listeners and
     * updateProfilingModeLabel never marks the header active.
     */
    @Nullable2
    private final AgentSession agentStatus;
    /**
     * Both listeners are created once and kept in fields so removeNotify unregisters the very
     * objects addNotify registered.
     */
    @NotNull
    private final ControllerStateListener controllerListener = new ControllerStateListener();
    @NotNull
    private final AgentStatusListener agentListener = new AgentStatusListener();

    /**
     * memPartMarker may be null; it is passed through to every view factory, and only a non-null
     * marker puts the all-threads tree button into the tab model's group.
     */
    public AllocationsPanel(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @Nullable2 MemPartMarker memPartMarker) {
        if (serviceComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (database == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        super();
        this.session = database;
        // Read once here; addNotify, removeNotify and the active flag all depend on whether this
        // is null.
        this.agentStatus = database.getLiveController();
        this.bindValue(viewType);
        ActionContexts.addItem(this, new MessageItem(ActionResources.allocationProfiling, "Allocation profiling"));
        this.getTabPainter().setTitle("Allocation profiling");
        // Telemetry is added before the other tabs, and its own button is selected inside
        // addTelemetryTab.
        this.addTelemetryTab(serviceComponent);
        PreferenceStore appInfo = serviceComponent.getRegistry();
        IconSet iconSet = serviceComponent.getIcons();
        this.addTab(ToggleButton.create().setText("Class").applyStyle(iconSet.classIcon), () -> AllocationsPanel.createAllocationPanel(serviceComponent, database, memPartMarker));
        // A supplier rather than a ready list, so each view that calls get() receives new
        // ClassesTab, BackTracesTab2, CalleeView and MergedCalleesWithPathTab instances instead of
        // sharing one set.
        Supplier<List<ViewTab>> supplier = () -> Arrays.asList(new ViewTab[]{new ClassesTab(() -> AllocationClassLists.createFilteredAllocationClassList(serviceComponent, database, memPartMarker)), new BackTracesTab2(serviceComponent, database, memPartMarker, viewType), new CalleeView(serviceComponent, database).withSelectedMethod(memPartMarker), new MergedCalleesWithPathTab(serviceComponent, database, memPartMarker, viewType)});
        ToggleButton toggleButton = ToggleButton.create();
        this.addTab(toggleButton.setText("Allocation tree \u2013 All threads").applyStyle(iconSet.callTreeAllThreads), () -> {
            // The null argument is the object selection, which createAllocationPanel fills from
            // its upper table; true merges all threads, while false at the next tree splits by
            // thread, matching the button texts. Only the two tree views run the detail tabs
            // through filterVisible; the hot-spot and method-list views take the full list.
            AnalysisTabs analysisTabs = new AnalysisTabs(AllocationTreeFactory.create(serviceComponent, database, memPartMarker, null, true), ViewTab.filterVisible((List)supplier.get()), appInfo);
            return new AllocationModeLabel(database, analysisTabs.getComponent());
        });
        // Without a marker the button stays outside the tab model's group.
        if (memPartMarker != null) {
            this.getTabModel().getGroup().add(toggleButton);
        }
        this.addTab(ToggleButton.create().setText("Allocation tree \u2013 By thread").applyStyle(iconSet.callTreeByThread), () -> {
            AnalysisTabs analysisTabs = new AnalysisTabs(AllocationTreeFactory.create(serviceComponent, database, memPartMarker, null, false), ViewTab.filterVisible((List)supplier.get()), appInfo);
            return new AllocationModeLabel(database, analysisTabs.getComponent());
        });
        this.addTab(ToggleButton.create().setText("Flame graph").applyStyle(iconSet.flameGraph), () -> new AllocationModeLabel(database, AllocationFlameGraphPanel.create(serviceComponent, database, memPartMarker).getComponent()));
        this.addTab(ToggleButton.create().setText("Hot spots by object count").applyStyle(iconSet.hotSpotsByCount), () -> {
            // AllocationMetric.COUNT here and SIZE in the next tab are the only difference between
            // the two hot-spot views.
            AnalysisTabs analysisTabs = new AnalysisTabs(HotSpotView.create(serviceComponent, database, AllocationMetric.COUNT, memPartMarker), (List)supplier.get(), appInfo);
            return new AllocationModeLabel(database, analysisTabs.getComponent());
        });
        this.addTab(ToggleButton.create().setText("Hot spots by object size").applyStyle(iconSet.hotSpotsBySize), () -> {
            AnalysisTabs analysisTabs = new AnalysisTabs(HotSpotView.create(serviceComponent, database, AllocationMetric.SIZE, memPartMarker), (List)supplier.get(), appInfo);
            return new AllocationModeLabel(database, analysisTabs.getComponent());
        });
        this.addTab(ToggleButton.create().setText("Method list").applyStyle(iconSet.methodList), () -> {
            // The upper method list is filtered by the marker and driven by
            // database.observeState().
            AnalysisTabs analysisTabs = new AnalysisTabs(MethodListView.create(serviceComponent, database).withFilter(memPartMarker).withSource(database.observeState()), (List)supplier.get(), appInfo);
            JComponent component = analysisTabs.getComponent();
            MethodListModel methodListModel = new MethodListModel(serviceComponent);
            LoadingOverlay.ModelOverlay modelOverlay = LoadingOverlay.wrapModel(methodListModel);
            // Each database state becomes an Entry with a null second value and is bound into the
            // loading overlay; the model keeps the resulting subscription.
            methodListModel.setSubscription(ObservableUtils.bindObservable(database.observeState().map(state -> new MethodListModel.Entry(state, null)), modelOverlay));
            // The lower class list is the unfiltered one, so the marker does not narrow it.
            ClassesTab classesTab = new ClassesTab(() -> AllocationClassLists.createAllocationClassList(serviceComponent));
            AnalysisTabs analysisTabs2 = new AnalysisTabs(modelOverlay, List.of(classesTab), appInfo);
            // The upper component and the overlay's tabs are stacked inside one
            // AllocationModeLabel.
            return new AllocationModeLabel(database, component, analysisTabs2.getComponent());
        });
        this.selectFirst();
    }

    /**
     * Keeps only telemetry entries whose path list contains "Object allocations" or whose tag list
     * contains "allocations"; an entry matching either test is shown. The new button is then
     * selected.
     */
    private void addTelemetryTab(@NotNull ServiceComponent serviceComponent) {
        if (serviceComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        IconSet iconSet = serviceComponent.getIcons();
        ToggleButton toggleButton = ToggleButton.create().setText("Telemetry").applyStyle(iconSet.telemetryIcon);
        this.addTab(toggleButton, () -> TelemetryPanel.create(serviceComponent, this.session, false)
                .filter(proto -> proto.getPathList().contains("Object allocations") || proto.getTagList().contains("allocations")));
        this.setSelected(toggleButton);
    }

    /**
     * The upper table is the marker-filtered class list. Its two tree tabs pass the selected
     * objects to AllocationTreeFactory where the toolbar trees pass null, and a callee view lists
     * the allocating methods. The lower pair is the unfiltered class list with an
     * allocator-methods view.
     */
    @NotNull
    private static JComponent createAllocationPanel(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @Nullable2 MemPartMarker memPartMarker) {
        if (serviceComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (database == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        AnalysisTabs analysisTabs = new AnalysisTabs(AllocationClassLists.createFilteredAllocationClassList(serviceComponent, database, memPartMarker).withDatabase(database), List.of(new DetailsTab("Allocation tree \u2013 All threads", "Allocation call tree for objects selected in the upper table", selected -> AllocationTreeFactory.create(serviceComponent, database, memPartMarker, selected, true)), new DetailsTab("Allocation tree \u2013 By thread", "Allocation call tree for objects selected in the upper table", selected -> AllocationTreeFactory.create(serviceComponent, database, memPartMarker, selected, false)), new CalleeView(serviceComponent, database).withSelectedMethod(memPartMarker).setTitle("Method list").setDescription("Methods that allocated the objects selected above")), serviceComponent.getRegistry());
        JComponent component = analysisTabs.getComponent();
        AnalysisTabs analysisTabs2 = new AnalysisTabs(AllocationClassLists.createAllocationClassList(serviceComponent).withDatabase(database), List.of(new AllocatorMethodsView(serviceComponent)), serviceComponent.getRegistry());
        return new AllocationModeLabel(database, component, analysisTabs2.getComponent());
    }

    @Override
    public void addNotify() {
        // Registration happens only while displayable and is paired with removeNotify, so a
        // removed panel does not keep listening.
        super.addNotify();
        if (this.agentStatus != null) {
            this.agentStatus.addListener(this.controllerListener);
            this.agentStatus.addListener(this.agentListener);
        }
        // Refreshed at once, because changes made while the panel was not displayable reached no
        // listener.
        this.updateProfilingModeLabel();
    }

    @Override
    public void removeNotify() {
        // Unregisters the same two listener objects before the superclass tears the component
        // down.
        if (this.agentStatus != null) {
            this.agentStatus.removeListener(this.controllerListener);
            this.agentStatus.removeListener(this.agentListener);
        }
        super.removeNotify();
    }

    /**
     * Recomputes the header from the session's current mode. For example, a live, unterminated
     * session in heap sampling gives active true and the line "Heap sampling". After termination,
     * active becomes false while the line still reads "Heap sampling".
     */
    private void updateProfilingModeLabel() {
        AllocationProfilingMode mode = this.session.getAllocationProfilingMode();
        // Active needs all three: a controller present, not terminated, and a mode other than OFF.
        boolean active = this.agentStatus != null && !this.agentStatus.isTerminated() && mode != AllocationProfilingMode.ALLOC_MODE_OFF;
        InfoPanel tabPainter = this.getTabPainter();
        tabPainter.setActive(active);
        String text;
        switch (mode) {
            // Bytecode instrumentation and sampled stacks share one label; constants not listed
            // fall to "Unknown".
            case ALLOC_MODE_BCI:
            case ALLOC_MODE_SAMPLED_STACKS:
                text = "Bytecode instrumentation";
                break;
            case ALLOC_MODE_HEAP_SAMPLING:
                text = "Heap sampling";
                break;
            case ALLOC_MODE_OBJECT_COUNTING:
                text = "Object counting";
                break;
            case ALLOC_MODE_OFF:
                text = "Off";
                break;
            default:
                text = "Unknown";
                break;
        }
        tabPainter.setLine(text);
    }

    /**
     * Reacts only to TERMINATED, since that is the one connection change that can flip the active
     * flag; other states are ignored.
     */
    private final class ControllerStateListener
    implements ConnectionStateListener {
        private ControllerStateListener() {
        }

        @Override
        public void controllerStateChanged(@NotNull ConnectionState newState) {
            if (newState == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (newState == ConnectionState.TERMINATED) {
                // The refresh is deferred through EventDispatch.runLater rather than run inside
                // the callback.
                EventDispatch.runLater(AllocationsPanel.this::updateProfilingModeLabel);
            }
        }
    }

    /**
     * Refreshes on every status change, whatever the old and new values are.
     */
    private final class AgentStatusListener
    implements com.alvero.agent.session.AgentStatusListener {
        private AgentStatusListener() {
        }

        @Override
        public void agentStatusChanged(@NotNull AgentStatus oldStatus, @NotNull AgentStatus newStatus) {
            if (oldStatus == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (newStatus == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            EventDispatch.runLater(AllocationsPanel.this::updateProfilingModeLabel);
        }
    }
}

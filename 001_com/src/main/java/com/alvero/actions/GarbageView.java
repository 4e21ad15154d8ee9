/*
 * Opens the Garbage Objects tab, which shows allocation results for collected objects or a linked
 * message explaining why they are unavailable. createComponent checks, in order, for a missing
 * memory part, vanilla HPROF, PHD and an allocation mode that is off or counting only. It builds a
 * GarbageReport only when none of these apply. GarbageReport fills a toolbar panel with category
 * and site buttons whose views are built by suppliers. It shows a total count and size in its
 * detail area and refreshes the header subtitle from the mode each time it is attached.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.AllocStats;
import com.alvero.graph.AllocationModes;
import com.alvero.graph.Database;
import com.alvero.alloc.AgeRange;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ProfileStats;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.registry.PreferenceStore;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconSet;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.ToolbarPanel;
import com.alvero.ui.UiScale;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.alloc.CallTreeModels;
import com.alvero.ak.alloc.HotSpotsModel;
import com.alvero.ak.alloc.MethodListModel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextHelp;
import com.alvero.export.ExportSection;
import com.alvero.ak.aa.grouping.GarbageClassPanel;
import com.alvero.ak.aa.grouping.ObjectAgeView;
import com.alvero.ak.overview.BackTracesView;
import com.alvero.ak.overview.CalleesView;
import com.alvero.ak.overview.ClassListView2;
import com.alvero.ak.overview.InstancesOfClassNameView;
import com.alvero.ak.overview.InstancesOfClassView;
import com.alvero.ak.overview.ObjectAgesView;
import com.alvero.ak.overview.ThreadStateView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ak.toggle.EmptyStatus;
import com.alvero.ak.toggle.StatusLabel;
import com.alvero.ak.toggle.StatusPanel;
import com.alvero.ak.toggle.TabWindow;
import com.alvero.ak.action.ToolbarButton;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.util2.Checks;

import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class GarbageView extends ViewTabAction<JComponent> {
    /**
     * Passed to showContent and to the back-trace, callee, thread-state, call-tree, hot-spot and
     * method-list views in this file.
     */
    @NotNull
    public static final MeasureKind garbageType = MeasureKind.GARBAGE;

    /**
     * Passed to every CallTreeModels.create and HotSpotsModel call in this file.
     */
    @NotNull
    public static final String NO_CREATORS_MESSAGE = "There are no methods that created collected objects";
    /**
     * Passed to each of the three MethodListModel views in this file.
     */
    @NotNull
    public static final String NO_MATCHING_CREATORS_MESSAGE =
        "There are no methods, matching the specified pattern, where collected objects were created";

    public GarbageView(@NotNull AppComponent2 appComponent) {
        // Passes false for the base-class flag, where the Events, Exceptions and Threads actions
        // pass true.
        super(appComponent, false);
        setText("Garbage Objects{G}"); // NON-NLS
    }

    @NotNull
    @Override
    public Icon getTabIcon() {
        return session.getThreadPool().garbageObjects;
    }

    @NotNull
    @Override
    protected String getTabTitle() {
        return "Garbage Objects"; // NON-NLS
    }

    @Override
    @NotNull
    protected JComponent createComponent(@NotNull Database snapshot) {
        HeapSnapshot memPart2 = snapshot.getMemPart();
        // The memory part is tested first. For example, a HPROF snapshot without one gets the
        // "memory snapshots only" message, not the HPROF message.
        if (memPart2 == null) {
            return new ReportBuilder()
                    .text("Objects are available in ") // NON-NLS
                    .component(HelpAction.createHelpButton(HelpTopics.SNAPSHOTS, null, "memory snapshots")) // NON-NLS
                    .text(" only") // NON-NLS
                    .build();
        } else if (snapshot.isHprofVanilla()) {
            return new ReportBuilder()
                    .component(HelpAction.createHelpButton(HelpTopics.ALLOCATIONS, null, "Allocation profiling")) // NON-NLS
                    .text(" results are not available in ") // NON-NLS
                    .component(HelpAction.createHelpButton(HelpTopics.Formats.HPROF, null, "HPROF snapshots")) // NON-NLS
                    .build();
        } else if (snapshot.isPhd()) {
            return new ReportBuilder()
                    .component(HelpAction.createHelpButton(HelpTopics.ALLOCATIONS, null, "Allocation profiling")) // NON-NLS
                    .text(" results are not available in ") // NON-NLS
                    .component(HelpAction.createHelpButton(HelpTopics.Formats.PHD, null, "Portable Heap Dump")) // NON-NLS
                    .build();
        } else {
            // Reached only for snapshots that have a memory part and are neither vanilla HPROF nor
            // PHD; the mode then selects one of two messages or the report.
            AllocationProfilingMode allocationMode = snapshot.getAllocationProfilingMode();
            if (allocationMode == AllocationProfilingMode.ALLOC_MODE_OFF) {
                return new ReportBuilder()
                        .component(HelpAction.createHelpButton(HelpTopics.ALLOCATIONS, null, "Object allocations")) // NON-NLS
                        .text(" were not recorded") // NON-NLS
                        .build();
            } else if (allocationMode == AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING) {
                // For example, a snapshot recorded in ALLOC_MODE_OBJECT_COUNTING gets this message
                // instead of the report.
                return new ReportBuilder()
                        .text("Not available in ") // NON-NLS
                        .component(HelpAction.createHelpButton(HelpTopics.ALLOCATIONS, null, "allocated object counting mode")) // NON-NLS
                        .build();
            } else {
                // Any other mode is expected to be a recording mode; when it is not,
                // Checks.assertionFailed is called before the line that builds the report.
                if (!AllocationModes.isRecordingMode(allocationMode))
                    Checks.assertionFailed();

                // This is the only place GarbageReport is constructed, so its constructor always
                // sees a snapshot with a non-null memory part and a mode other than OFF or
                // OBJECT_COUNTING.
                return new GarbageReport(snapshot);
            }
        }
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        // Enabled for any snapshot. Format and mode are checked later in createComponent, which
        // returns a message component when a check fails.
        setEnabled(getSnapshotOf(context) != null);
    }

    /**
     * An inner class, so its constructor and anonymous views can use session from the enclosing
     * action.
     */
    private final class GarbageReport extends ToolbarPanel {
        @NotNull
        private final Database database;

        GarbageReport(@NotNull Database snapshot) {
            super();
            database = snapshot;

            showContent(garbageType);
            ContextHelp.register(this, new ActionInfo(HelpTopics.GARBAGE_COLLECTION, "Garbage collection profiling")); // NON-NLS
            getHeader().setTitle("Garbage objects"); // NON-NLS
            StatusPanel buttonBar = getButtonBar();

            // requireMemPart is reached only after createComponent has seen a non-null getMemPart.
            HeapSnapshot heapSnapshot = snapshot.requireMemPart();

            // Created once with no class or age range and a true flag. It is shared by all five
            // site buttons, while the category views build a new ProfileStats on every buildView
            // call.
            ProfileStats profileStats = new ProfileStats(snapshot, null, null, true);
            // The heap's scratch set is the marker for every site view and side provider. The
            // anonymous views instead receive a marker as a buildView argument.
            HeapMarker scratchMarker = heapSnapshot.getScratchSet();
            // One menu instance is passed to every call tree, hot-spot and method-list view built
            // in this panel.
            ActionGroup selectionMenu = SelectionMenus.createOpenSelectionMenu(session);
            // Side views for the site buttons. The call-tree buttons pass this list through
            // ViewProvider.filterSupported, while the hot-spot and method-list buttons pass it
            // unchanged.
            List<ViewProvider> providers = Arrays.asList(
                new ClassListView2(session, heapSnapshot),
                new BackTracesView(session, snapshot, scratchMarker, garbageType),
                new CalleesView(session, snapshot, garbageType, profileStats.getDisplayStats(), scratchMarker, "gc-callee-list", "No callees to show", selectionMenu, ActionInfo.CALLEES),
                new ThreadStateView(session, snapshot, scratchMarker, garbageType),
                new ObjectAgesView(session, heapSnapshot)
            );
            // Shared by both hot-spot buttons.
            ActionInfo hotSpotsInfo = new ActionInfo(HelpTopics.HOT_SPOTS, "Hot spots: methods where most of collected objects were created"); // NON-NLS

            // Button-bar order follows the call order: this label, the Class and Object age
            // buttons, an EmptyStatus, the "Allocations by site" label, then the five site
            // buttons.
            StatusLabel allocationByCategory = new StatusLabel();
            allocationByCategory.setText("Allocations by category"); // NON-NLS
            buttonBar.add(allocationByCategory);

            // Read once here and captured by both category suppliers.
            PreferenceStore registry = session.getRegistry();
            IconSet threadPool = session.getThreadPool();
            // registerButton receives a supplier, so the TreeWrapperView and its views are built
            // only when the supplier runs, not in this constructor.
            registerButton(
                ToolbarButton.builder().titled("Class").withIcon(threadPool.classes), () -> {
                    // The upper table is a GarbageClassPanel. Each lower view's buildView takes a
                    // ClassRef and a marker and puts the class in the second ProfileStats slot.
                    return new TreeWrapperView(
                        new GarbageClassPanel(session, snapshot, null, null, null),
                        Arrays.asList(
                            new InstancesOfClassNameView(heapSnapshot, "Call tree – All threads merged") { // NON-NLS

                                @Override
                                protected JComponent buildView(ClassRef classRef, HeapMarker marker) {
                                    // Merged variant: the booleans after database are true and
                                    // true, and the ProfileStats flag is false. Its id,
                                    // gc-call-tree-slave1, differs from every other id in this
                                    // panel.
                                    return CallTreeModels.create(
                                        session,
                                        database,
                                        true,
                                        true,
                                        new ProfileStats(snapshot, classRef, null, false).getAllStats(),
                                        marker,
                                        "gc-call-tree-slave1", // NON-NLS
                                        new ExportSection("Allocation call tree (all threads merged)"), // NON-NLS
                                        selectionMenu,
                                        CallTreeModels.DEFAULT_HELP,
                                        NO_CREATORS_MESSAGE,
                                        false,
                                        garbageType
                                    );
                                }

                                @NotNull
                                @Override
                                public String getDescription() {
                                    return "Allocation call tree for objects selected in the upper table"; // NON-NLS
                                }
                            },
                            new InstancesOfClassNameView(heapSnapshot, "Call tree – By thread") { // NON-NLS
                                @Override
                                protected JComponent buildView(ClassRef classRef, HeapMarker marker) {
                                    // Differs from the merged view only in passing false as the
                                    // second boolean, true as the ProfileStats flag, and in its id
                                    // and export title.
                                    return CallTreeModels.create(session, database, true, false,
                                        new ProfileStats(snapshot, classRef, null, true).getAllStats(),
                                        marker,
                                        "gc-call-tree-slave2",
                                        new ExportSection("Allocation call tree (by thread)"), // NON-NLS
                                        selectionMenu,
                                        CallTreeModels.DEFAULT_HELP,
                                        NO_CREATORS_MESSAGE,
                                        false,
                                        garbageType
                                    );
                                }

                                @NotNull
                                @Override
                                public String getDescription() {
                                    return "Allocation call tree for objects selected in the upper table"; // NON-NLS
                                }
                            },
                            new InstancesOfClassNameView(heapSnapshot, "Method list") { // NON-NLS
                                @Override
                                protected JComponent buildView(ClassRef classRef, HeapMarker marker) {
                                    // Uses display stats rather than all stats for the given
                                    // class, along with NO_MATCHING_CREATORS_MESSAGE.
                                    return new MethodListModel(
                                        session,
                                        database,
                                        garbageType,
                                        new ProfileStats(snapshot, classRef, null, false).getDisplayStats(),
                                        marker,
                                        "gc-method-list-slave1",
                                        new ExportSection("Method list (garbage collection)"), // NON-NLS
                                        selectionMenu,
                                        MethodListModel.DEFAULT_HELP,
                                        NO_MATCHING_CREATORS_MESSAGE,
                                        false
                                    );
                                }

                                @NotNull
                                @Override
                                public String getDescription() {
                                    return "Allocation methods for objects selected in the upper table"; // NON-NLS
                                }
                            },
                            new ObjectAgesView(session, heapSnapshot)
                        ),
                        registry
                    ).getComponent();
                }
            );
            registerButton(
                ToolbarButton.builder().titled("Object age").withIcon(threadPool.objectAge), () -> {
                    // Mirrors the Class button, but the upper table is an ObjectAgeView, a
                    // ClassListView2 comes first among the lower views, and those views take an
                    // AgeRange instead of a ClassRef.
                    return new TreeWrapperView(
                        new ObjectAgeView(session, heapSnapshot, null, null, null),
                        Arrays.asList(
                            new ClassListView2(session, heapSnapshot),
                            new InstancesOfClassView(heapSnapshot, "Call tree – All threads merged") { // NON-NLS

                                @Override
                                protected JComponent buildView(AgeRange classRef, HeapMarker marker) {
                                    // The AgeRange parameter keeps the name classRef and goes into
                                    // the third slot. For example, a range R gives new
                                    // ProfileStats(snapshot, null, R, false).
                                    return CallTreeModels.create(
                                        session,
                                        database,
                                        true,
                                        true,
                                        new ProfileStats(snapshot, null, classRef, false).getAllStats(),
                                        marker,
                                        "gc-call-tree-slave3", // NON-NLS
                                        new ExportSection("Allocation call tree (all threads merged)"), // NON-NLS
                                        selectionMenu,
                                        CallTreeModels.DEFAULT_HELP,
                                        NO_CREATORS_MESSAGE,
                                        false,
                                        garbageType
                                    );
                                }

                                @NotNull
                                @Override
                                public String getDescription() {
                                    return "Allocation call tree for objects selected in the upper table"; // NON-NLS
                                }
                            },
                            new InstancesOfClassView(heapSnapshot, "Method list") { // NON-NLS
                                @Override
                                protected JComponent buildView(AgeRange classRef, HeapMarker marker) {
                                    // Uses the same ProfileStats arguments as the age call tree
                                    // above, but passes its display stats to a MethodListModel
                                    // with id gc-method-list-slave2.
                                    return new MethodListModel(
                                        session,
                                        database,
                                        garbageType,
                                        new ProfileStats(snapshot, null, classRef, false).getDisplayStats(),
                                        marker,
                                        "gc-method-list-slave2",
                                        new ExportSection("Method list (garbage collection)"), // NON-NLS
                                        selectionMenu,
                                        MethodListModel.DEFAULT_HELP,
                                        NO_MATCHING_CREATORS_MESSAGE,
                                        false
                                    );
                                }

                                @NotNull
                                @Override
                                public String getDescription() {
                                    return "Allocation methods for objects selected in the upper table"; // NON-NLS
                                }
                            }
                        ),
                        registry
                    ).getComponent();
                }
            );
            // Separates the category group from the site label in the button-bar order.
            buttonBar.add(new EmptyStatus());
            StatusLabel allocationsBySite = new StatusLabel();
            allocationsBySite.setText("Allocations by site"); // NON-NLS
            buttonBar.add(allocationsBySite);

            // The two call-tree buttons use the shared getAllStats and the filtered providers.
            // They differ in the second boolean (true here, false for by thread), the id and the
            // export title.
            registerButton(ToolbarButton.builder().titled("Call tree – All threads merged").withIcon(threadPool.callTreeMerged),
                () -> new TreeWrapperView(
                    CallTreeModels.create(session, snapshot, true, true,
                        profileStats.getAllStats(),
                        scratchMarker,
                        "gc-call-tree-1", // NON-NLS
                        new ExportSection("Allocation call tree (all threads merged)"),// NON-NLS
                        selectionMenu,
                        CallTreeModels.DEFAULT_HELP,
                        NO_CREATORS_MESSAGE,
                        false,
                        garbageType
                    ),
                    ViewProvider.filterSupported(providers),
                    registry
                ).getComponent()
            );
            // By-thread variant: the second boolean is false.
            registerButton(ToolbarButton.builder().titled("Call tree – By thread").withIcon(threadPool.callTreeByThread),
                () -> new TreeWrapperView(CallTreeModels.create(session, snapshot, true, false,
                        profileStats.getAllStats(),
                        scratchMarker,
                        "gc-call-tree-2", // NON-NLS
                        new ExportSection("Allocation call tree (by thread)"), // NON-NLS
                        selectionMenu,
                        CallTreeModels.DEFAULT_HELP,
                        NO_CREATORS_MESSAGE,
                        false,
                        garbageType
                    ),
                    ViewProvider.filterSupported(providers),
                    registry
                ).getComponent()
            );
            // The count variant uses getCountStats; the size variant below uses getReversedStats.
            // Both receive the full providers list and hotSpotsInfo.
            registerButton(ToolbarButton.builder().titled("Hot spots by object count").withIcon(threadPool.hotSpotsByCount),
                () -> new TreeWrapperView(new HotSpotsModel(session, snapshot,
                        garbageType,
                        profileStats.getCountStats(),
                        scratchMarker,
                        "gc-hot-spots-by-count", // NON-NLS
                        new ExportSection("Allocation hot spots (by count of collected objects)"),// NON-NLS
                        selectionMenu,
                        hotSpotsInfo,
                        NO_CREATORS_MESSAGE
                    ),
                    providers,
                    registry
                ).getComponent()
            );
            // Differs from the count button only in stats source, id, title and export text.
            registerButton(ToolbarButton.builder().titled("Hot spots by object size").withIcon(threadPool.hotSpotsBySize),
                () -> new TreeWrapperView(new HotSpotsModel(session, snapshot,
                        garbageType,
                        profileStats.getReversedStats(),
                        scratchMarker,
                        "gc-hot-spots-by-size", // NON-NLS
                        new ExportSection("Allocation hot spots (by size of collected objects)"),// NON-NLS
                        selectionMenu,
                        hotSpotsInfo,
                        NO_CREATORS_MESSAGE
                    ),
                    providers,
                    registry
                ).getComponent()
            );
            // Uses getDisplayStats, the same source passed to the CalleesView in providers.
            registerButton(ToolbarButton.builder().titled("Method list").withIcon(threadPool.methodList),
                () -> new TreeWrapperView(new MethodListModel(session, snapshot,
                        garbageType,
                        profileStats.getDisplayStats(),
                        scratchMarker,
                        "gc-method-list", // NON-NLS
                        new ExportSection("Method list (garbage collection)"), // NON-NLS
                        selectionMenu,
                        MethodListModel.DEFAULT_HELP,
                        NO_MATCHING_CREATORS_MESSAGE,
                        false
                    ),
                    providers,
                    registry
                ).getComponent()
            );
            // Set once in the constructor, so the summary does not change with the selected
            // button. Both count and size are read at index 0.
            AllocStats allocations = snapshot.getState().getState().getAllocStats();
            long objectCount = allocations.getTotalCountAt(0);
            long totalSize = allocations.getTotalSizeAt(0);
            // The count is formatted with the unit "object" and the size with formatBytes; a
            // newline character separates the two sentences.
            JLabel label = ComponentUtils.createLabel(
                ValueFormatter2.formatCountWithUnit(objectCount, "object") // NON-NLS
                    + " collected OR weakly/softly reachable, unreachable, pending finalization.\n"
                    + "Their shallow size is "
                    + ValueFormatter2.formatBytes(totalSize) + "."
            );
            GridBuilder gridBuilder = new GridBuilder();
            gridBuilder.add(label)
                    .setSpan(1);
            // One scaled unit of empty border on each of the four sides.
            gridBuilder.setBorder(BorderFactory.createEmptyBorder(UiScale.scale(1.0), UiScale.scale(1.0),
                    UiScale.scale(1.0), UiScale.scale(1.0)));
            // The grid is laid out into a new GridBagLayout panel, which becomes the detail
            // component.
            JPanel component = new JPanel(new GridBagLayout());
            gridBuilder.build(component);
            setDetail(component);
            // Runs after every registerButton call and after setDetail.
            selectFirst();
        }

        @Override
        public void addNotify() {
            // Swing calls addNotify each time the panel is made displayable, so the subtitle is
            // refreshed on each attach after the base behavior runs.
            super.addNotify();
            updateAllocationMode();
        }

        private void updateAllocationMode() {
            AllocationProfilingMode type = database.getAllocationProfilingMode();
            TabWindow tabWindow = getHeader();
            tabWindow.setSubtitle(AllocationModes.describeMode(type, false));
            // Set on every refresh, not only at construction.
            tabWindow.setCloseable(false);
        }
    }
}

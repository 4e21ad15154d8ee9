/*
 * Builds the "Compare Snapshot with..." popup menu and, when an entry is chosen, opens a
 * comparison window for two opened snapshots. prepare rebuilds the menu from the selected snapshot
 * and the snapshot manager's opened list, adding one ComparisonAction per other snapshot.
 * ComparisonAction.perform orders the pair into older and newer and merges them into one database
 * under a progress task. It then fills the window's CPU, Memory and Exceptions sidebar sections
 * with tabs whose content comes from builder lambdas. Newer-snapshot ids are translated to merged
 * ids through callDelta and back through its reverse, which every "new" and "diff" column depends
 * on.
 */
package com.alvero.actions;

import collections.primitive.AbstractTranslatableIdMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Nulls;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileSource;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.probe.db.CountColumn;
import com.alvero.probe.db.TimeColumn;
import com.alvero.support.ArrayUtil;
import com.alvero.support.FileUtils2Holder;
import com.alvero.support.SnapshotException;
import com.alvero.support.TimerHolder;
import com.alvero.util.Holder;
import com.alvero.ui.ActionTracker;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.ComparisonView;
import com.alvero.ui.ComponentProperty;
import com.alvero.ui.CostCategory;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.InfoTopics;
import com.alvero.ui.MessageItem;
import com.alvero.ui.Panels;
import com.alvero.ui.PopupContent;
import com.alvero.ui.TextStyle;
import com.alvero.ui.UiResources;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.ContextQueries;
import com.alvero.ae.methodlist.CallDelta;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.methodlist.MethodListPanel;
import com.alvero.ae.methodlist.MethodListPanel2;
import com.alvero.ae.methodlist.MethodTreePanel;
import com.alvero.ae.methodlist.ProfileMerger;
import com.alvero.selection.DetailsTab;
import com.alvero.ae.exceptions.ExceptionSnapshotFilter;
import com.alvero.ui.exceptions.CountMetric;
import com.alvero.ae.exceptions.ExceptionsByClass;
import com.alvero.ui.tabs.TabHost;
import com.alvero.ae.inspect.ReachabilityPanel;
import com.alvero.ae.ae.comparison.ClassDiffFactory;
import com.alvero.ae.ae.comparison.ClassDiffPanel;
import com.alvero.ae.ae.comparison.HeapSnapshotStats;
import com.alvero.ae.ae.comparison.FilteredStats;
import com.alvero.ae.ae.comparison.HeapStatsCollector;
import com.alvero.ae.tabs.BackTracesTab;
import com.alvero.ae.tabs.CalleesTab;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.tabs.MergedCalleesTab;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.widget.CollapsibleList;
import com.alvero.ae.widget.DividerPanel;
import com.alvero.ae.widget.ToggleButton;
import com.alvero.ae.widget.TextPanel;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.ExceptionProfilingMode;

import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class CompareSnapshotAction extends ActionGroup {

    /**
     * Maps each comparison window to the merged database it shows. It is set at the end of
     * perform, so context queries on that window find the merged data rather than either input
     * snapshot.
     */
    @NotNull
    public static final ComponentProperty<Database> openedComparisons = new ComponentProperty<>();

    /** The same map under the name ui/context/ContextQueries reads it by. */
    public static final ComponentProperty<Database> comparisonListeners = openedComparisons;

    /**
     * Empty-result text for the callee list tab of the CPU comparison.
     */
    @NotNull
    private static final String noMethodsMessage = "There are no methods, matching the specified pattern, that consumed"
            + " more than 1 ms of CPU time";

    /**
     * Source of the snapshot manager, icons, filter manager, registry and UI frames used by the
     * menu and every comparison built from it.
     */
    @NotNull
    private final ServiceComponent session;

    /**
     * Only sets the group up as a popup with its name and description; the entries themselves are
     * filled later by prepare.
     */
    public CompareSnapshotAction(@NotNull ServiceComponent session) {
        this.session = session;

        setDisplayMode(PopupStyle.POPUP);
        setName("Compare Snapshot with...{w}");
        setDescription("Compare current snapshot with another opened snapshot");
    }

    @Override
    public final void prepare(@NotNull ActionContext context) {
        // The children are rebuilt from scratch on each prepare, so the menu follows the snapshots
        // that are open at that moment.
        clear();

        // A null result, such as when nothing is selected, leads to the placeholder entry.
        Database selected = findSelectedSnapshot(context);
        // A live session (or a comparison) has no snapshot to compare: it counts as no selection.
        if (selected == null || !selected.getType().isSnapshot()) {
            add(new PlaceholderAction("<Open and select snapshot to compare>"));
        } else {
            List<Database> snapshots = session.getSnapshotManager().getOpenedSnapshots();
            // With a single opened snapshot the list holds only the selected one, so there is
            // nothing to pair it with.
            if (snapshots.size() == 1) {
                add(new PlaceholderAction("<Snapshot to compare with should be opened>"));
            } else {
                // The identity check skips the selected snapshot itself. For example, with A
                // selected among opened A, B and C, the menu shows entries for B and C.
                for (Database snapshot : snapshots) {
                    if (snapshot != selected) {
                        add(new ComparisonAction(selected, snapshot));
                    }
                }
            }
        }
    }

    @Nullable
    protected Database findSelectedSnapshot(@NotNull ActionContext context) {
        return ContextQueries.getDatabase(context);
    }

    /**
     * Menu entry pairing the selected snapshot (before) with one other opened snapshot (after).
     * The names only record which one was selected; perform decides which is older.
     */
    private final class ComparisonAction extends AppAction {

        @NotNull
        private final Database before;
        @NotNull
        private final Database after;

        public ComparisonAction(@NotNull Database first, @NotNull Database second) {
            before = first;
            after = second;
            // The entry is labelled and given an icon after the other snapshot, the one the user
            // picks from the menu.
            setName(Database.describeFile(after.requireFile()));
            setSmallIcon(after.getHeader().getIcon(session.getIcons()));
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            // Tri-state flag: null means undecided, so each later rule runs only if the earlier
            // ones could not decide.
            Boolean firstIsOlder = null;
            String beforeGuid = before.getHeader().header.getGuid();
            String afterGuid = after.getHeader().header.getGuid();
            // An empty GUID on either side skips both runtime-based rules and leaves the decision
            // to file modification times.
            if (!beforeGuid.isEmpty() && !afterGuid.isEmpty()) {
                // Equal GUIDs are treated as two captures of the same run, so the one with less
                // uptime is older; for example, 5 s against 9 s makes before the older one.
                if (beforeGuid.equals(afterGuid)) {
                    firstIsOlder = before.getState().getUptimeNs() < after.getState().getUptimeNs();
                } else {
                    long beforeStart = before.getState().getStartTimeNs();
                    long afterStart = after.getState().getStartTimeNs();
                    // A start time of 0 on either side is treated as unknown and leaves the
                    // decision open for the file-time fallback.
                    if (beforeStart != 0 && afterStart != 0) {
                        firstIsOlder = beforeStart < afterStart;
                    }
                }
            }
            if (firstIsOlder == null) {
                // Fallback rule: the file modified earlier counts as older. Equal times give
                // false, which makes the other snapshot (after) the older one.
                firstIsOlder = before.requireFile().lastModified() < after.requireFile().lastModified();
            }

            Database older;
            Database newer;
            if (firstIsOlder) {
                older = before;
                newer = after;
            } else {
                older = after;
                newer = before;
            }
            // Both snapshots must share these format flags because the merge and the column setup
            // below depend on them. A mismatch aborts with a SnapshotException before any window
            // is created.
            if (older.isCompressed() != newer.isCompressed()) {
                throw new SnapshotException("A HPROF snapshot with CPU samples can only be compared"
                        + " with another HPROF snapshot with CPU samples");
            }
            if (older.isJfr() != newer.isJfr()) {
                throw new SnapshotException("A JFR snapshot can only be compared with another JFR snapshot");
            }

            boolean compressed = older.isCompressed();
            // Only chooses column headings: sample-based snapshots show "Samples" and the others
            // show times in ms.
            boolean samplesAvailable = compressed || older.isJfr();
            // When both snapshots are recording, the count columns are built even outside tracing
            // mode.
            boolean bothRecording = older.getState().isRecording() && newer.getState().isRecording();

            ComparisonView window = new ComparisonView();
            window.getFrame().setTitle("Snapshot comparison");

            CollapsibleList leftSidebar = window.getSidebar();

            // Filled by mergeSnapshots with newer-snapshot ids mapped to merged ids.
            // Older-snapshot ids are used unchanged in the merged database, which buildBackTraces
            // and the old columns rely on.
            AbstractTranslatableIdMap callDelta = new AbstractTranslatableIdMap();
            Holder<CallDelta> deltaHolder = new Holder<>();
            TimerHolder<Database> mergedHolder = new TimerHolder<>();
            // Runs the merge under an indeterminate "Calculating..." progress. The result leaves
            // the lambda through holders because a lambda cannot assign local variables.
            new BackgroundTask("Calculating...", 0, progress -> {
                progress.setIndeterminate(true);
                mergedHolder.set(ProfileMerger.mergeSnapshots(session.getFilterManager(), older, newer, callDelta,
                        deltaHolder));
            });
            Database merged = mergedHolder.get();
            // Reverse of callDelta: id in the merged snapshot -> id in the newer snapshot
            AbstractTranslatableIdMap callDeltaReverse = new AbstractTranslatableIdMap();
            // Returning true keeps the iteration going over every entry, so the reverse map covers
            // the whole of callDelta.
            callDelta.forEachEntry((k, v) -> {
                callDeltaReverse.put(v, k);
                return true;
            });

            TextPanel cpuTitle = new TextPanel();
            cpuTitle.setText("CPU");
            leftSidebar.addSection(cpuTitle);

            // The merged database's CPU mode selects the tabs: none when off, a single method list
            // for call counting, and otherwise the call tree and method list with diff columns.
            CpuProfilingMode cpuMode = merged.getState().getCpuMode();
            IconSet icons = session.getIcons();

            if (cpuMode == CpuProfilingMode.CPU_MODE_OFF) {
                window.showMessage("One of the snapshots does not\ncontain CPU profiling results.");
            } else if (cpuMode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
                window.addTab(ToggleButton.create().setText("Method list").applyStyle(icons.METHOD_LIST_ICON),
                        () -> buildMethodListDiff(session, merged, deltaHolder));
            } else {
                ProfileSource beforeHandle = new ProfileSource(older);
                ProfileSource afterHandle = new ProfileSource(newer);

                boolean trace = cpuMode == CpuProfilingMode.CPU_MODE_TRACING;

                // The older snapshot's ids equal the merged ids, so this column reads its values
                // by index with no translation.
                TimeColumn oldTimeMetric = new TimeColumn(beforeHandle) {
                    @NotNull
                    @Override
                    public String getName() {
                        return samplesAvailable ? "Old Samples" : "Old Time (ms)";
                    }
                };

                // Null when the mode is not tracing and the snapshots are not both recording. The
                // diff count column is null under exactly the same condition, so its subtraction
                // runs only when both count columns exist.
                CountColumn countBefore = !trace && !bothRecording ? null :
                        new CountColumn(beforeHandle, trace ? "Old Inv. Count" : "Old Samples", trace);

                TimeColumn newTimeMetric = new TimeColumn(afterHandle) {
                    @Override
                    public long getSampleValue(int index) {
                        int mappedIndex;
                        if (index == 0) {
                            mappedIndex = index;
                        } else {
                            mappedIndex = callDeltaReverse.get(index);
                            if (mappedIndex == 0) {
                                return 0;
                            }
                        }
                        return super.getSampleValue(mappedIndex);
                    }

                    @Override
                    public long getThreadValue(@NotNull ThreadInfo thread, int sampleId) {
                        // Per-thread values are not offered for this remapped column.
                        throw new UnsupportedOperationException();
                    }

                    @NotNull
                    @Override
                    public String getName() {
                        return samplesAvailable ? "New Samples" : "New Time (ms)";
                    }
                };

                // Same construction as the old count column, but reading the newer snapshot
                // through the id translation below.
                CountColumn countAfter = !trace && !bothRecording ? null :
                        new CountColumn(afterHandle, trace ? "New Inv. Count" : "New Samples", trace) {
                    @Override
                    public long getSampleValue(int index) {
                        int mappedIndex;
                        if (index == 0) {
                            mappedIndex = index;
                        } else {
                            mappedIndex = callDeltaReverse.get(index);
                            if (mappedIndex == 0) {
                                return 0;
                            }
                        }
                        return super.getSampleValue(mappedIndex);
                    }

                    @Override
                    public long getThreadValue(@NotNull ThreadInfo thread, int sampleId) {
                        throw new UnsupportedOperationException();
                    }
                };

                // Difference column over the merged ids. For example, old 120 and new 200 give 80,
                // and a drop gives a negative value; isInverted returns true for it.
                TimeColumn diffMetric = new TimeColumn(new ProfileSource(merged)) {
                    @Override
                    public boolean isInverted() {
                        return true;
                    }

                    @Override
                    public long getSampleValue(int index) {
                        return newTimeMetric.getSampleValue(index) - oldTimeMetric.getSampleValue(index);
                    }

                    @NotNull
                    @Override
                    public String getName() {
                        return samplesAvailable ? "Sample Diff" : "Time Diff (ms)";
                    }

                    @Override
                    public boolean isAvailable() {
                        return false;
                    }
                };

                // Null exactly when the two count columns are null, so it never subtracts from a
                // missing column.
                CountColumn countDiffMetric = !trace && !bothRecording ? null :
                        new CountColumn(new ProfileSource(merged), trace ? "Inv. Count Diff" : "Sample Diff", trace) {
                    @Override
                    public boolean isInverted() {
                        return true;
                    }

                    @Override
                    public long getSampleValue(int index) {
                        return countAfter.getSampleValue(index) - countBefore.getSampleValue(index);
                    }
                };

                // The diff column comes first, then old and new, with time columns before count
                // columns. Null count columns are handed to ArrayUtil.asArray as they are.
                Metric[] metrics = ArrayUtil.asArray(new Metric[]{
                        diffMetric,
                        oldTimeMetric,
                        newTimeMetric,
                        countDiffMetric,
                        countBefore,
                        countAfter});

                // One snapshot menu shared by the call tree and method list panels.
                ActionGroup menu = MenuFactory.buildSnapshotMenu(session);

                CostCategory category = CostCategory.CPU;
                // The call tree shows the merged database with the metric array above and "No
                // difference" as its empty text.
                window.addTab(ToggleButton.create().setText("Call tree – All threads").applyStyle(icons.CALL_TREE_ICON),
                        () -> CallTreePanel.create(
                                session,
                                merged,
                                true,
                                metrics,
                                null,
                                "cpu-diff-call-tree",
                                new Palette("Snapshot comparison"),
                                menu,
                                CallTreePanel.TITLE,
                                "No difference",
                                true,
                                category));

                window.addTab(ToggleButton.create().setText("Method list").applyStyle(icons.METHOD_LIST_ICON),
                        () -> {
                            // Detail tabs under the method list: back traces, callees and merged
                            // callees, all over the merged database and the same metrics.
                            List<ViewTab> entries = Arrays.asList(
                                    new BackTracesTab(session, merged, metrics),
                                    new CalleesTab(
                                            session,
                                            merged,
                                            category,
                                            metrics,
                                            null,
                                            "cpu-diff-callee-list",
                                            noMethodsMessage,
                                            MenuFactory.buildSnapshotMenu(session),
                                            new MessageItem(InfoTopics.CALLEE_LIST_INFO,
                                                    "Callee list: find out which methods were called from"
                                                            + " certain methods")),
                                    new MergedCalleesTab(session, merged, metrics));
                            return new AnalysisTabs(
                                    new MethodListPanel2(
                                            session,
                                            merged,
                                            category,
                                            metrics,
                                            null,
                                            "cpu-diff-method-list",
                                            new Palette("Snapshot comparison"),
                                            menu,
                                            MethodListPanel2.TITLE,
                                            "No difference",
                                            true),
                                    entries,
                                    session.getRegistry()).getComponent();
                        });
            }

            leftSidebar.addSection(new DividerPanel());

            TextPanel objectsTitle = new TextPanel();
            objectsTitle.setText("Memory");
            leftSidebar.addSection(objectsTitle);

            // HPROF snapshots with CPU samples carry no objects, so the Memory section shows only
            // a message.
            if (compressed) {
                window.showMessage("There are no objects in these\nHPROF snapshots.");
            } else {
                HeapSnapshotStats oldSource;
                HeapSnapshotStats newSource;

                Heap oldHeap = older.getMemPart();
                Heap newHeap = newer.getMemPart();

                // Objects can be filtered by reachability only when both snapshots have a heap
                // part. Otherwise the class statistics come from each snapshot's state.
                if (oldHeap != null && newHeap != null) {
                    ComparisonOptionsDialog dialog = new ComparisonOptionsDialog();
                    // Declining the dialog returns from perform before the window is registered or
                    // added as a tab, so no comparison is shown at all.
                    if (!dialog.showDialog("Snapshot Comparison Options").accepted()) {
                        return;
                    }

                    // The same reachability levels are applied to both heaps so that their class
                    // counts stay comparable.
                    ReachabilityLevel[] levels = dialog.options.getSelectedReachabilities();
                    oldSource = new FilteredStats(oldHeap, levels);
                    newSource = new FilteredStats(newHeap, levels);
                } else {
                    oldSource = new HeapStatsCollector(older.getState());
                    newSource = new HeapStatsCollector(newer.getState());
                }

                window.addTab(ToggleButton.create().setText("Classes").applyStyle(icons.CLASSES_ICON),
                        () -> ClassDiffFactory.createDiffView(session, oldSource, newSource));

                window.addTab(ToggleButton.create().setText("Classes and packages").applyStyle(icons.PACKAGES_ICON),
                        () -> ClassDiffPanel.createView(session, oldSource, newSource));
            }

            leftSidebar.addSection(new DividerPanel());

            TextPanel exceptionsTitle = new TextPanel();
            exceptionsTitle.setText("Exceptions");
            leftSidebar.addSection(exceptionsTitle);

            // The exception mode is read from the merged database; when it is off, the section
            // shows only a message.
            if (merged.getState().getExceptionMode() == ExceptionProfilingMode.EXCEPTION_MODE_OFF) {
                window.showMessage("One of the snapshots does not\ncontain exception profiling results.");
            } else {
                window.addTab(ToggleButton.create().setText("Exception classes").applyStyle(icons.EXCEPTIONS_ICON),
                        () -> buildExceptionTree(session, older, newer, callDelta, merged, callDeltaReverse));
            }

            // Header grid naming the old and new snapshots, with an arrow on the one that was
            // selected when the action was invoked.
            GridBuilder top = new GridBuilder(3);

            top.add(createLabel("Old snapshot (the baseline):")).setColumnGap(13).setRowGap(10);
            // firstIsOlder is true when before is the older one, so in both rows the arrow lands
            // on before.
            top.add(createSnapshotLabel(older, firstIsOlder));
            top.endRow();

            top.add(createLabel("New snapshot:")).setColumnGap(13).setRowGap(10);
            top.add(createSnapshotLabel(newer, !firstIsOlder));
            top.endRow();

            top.setBorder(BorderFactory.createEmptyBorder(UiResources.scale(1.0), UiResources.scale(1.0),
                    UiResources.scale(1.0), UiResources.scale(1.0)));

            window.setContent(top.build());
            window.completeLayout();

            window.setCostCategory(CostCategory.CPU);

            ActionContexts.register(window, new MessageItem(InfoTopics.PERFORMANCE_INFO,
                    "Comparison performance snapshots"));

            // Stores the merged database on the window under openedComparisons, which
            // comparisonListeners also refers to.
            openedComparisons.set(window, merged);
            // The comparison opens as a tab beside the selected snapshot in the active frame.
            // requireNonNull fails if that frame has no tab host for it.
            TabHost tabHost = Nulls.requireNonNull(
                    session.getUiManager().getFrames().getActive().tabHostFor(before));
            ActionTracker.record(context);
            // The tab title uses the other snapshot's file name without its extension.
            tabHost.getTabPanel().addTab("Comparison with "
                    + FileUtils2Holder.stripExtension(after.requireFile().getName()), window);
        }

        /**
         * Call-counting mode: one method list over the merged database, given the CallDelta that
         * the merge left in the holder.
         */
        @NotNull
        private static JComponent buildMethodListDiff(@NotNull ServiceComponent session, @NotNull Database merged,
                @NotNull TimerHolder<CallDelta> deltaHolder) {
            return new MethodListPanel(
                    session,
                    merged,
                    "call-counting-diff",
                    new Palette("Snapshot comparison"),
                    MenuFactory.buildFileToolsMenu(session),
                    "Nothing matches the pattern",
                    CostCategory.CPU,
                    deltaHolder.get());
        }

        /**
         * The upper table compares exception classes between the two states. Selecting a class
         * builds its back traces through the "Back traces" detail tab.
         */
        @NotNull
        private static JComponent buildExceptionTree(@NotNull ServiceComponent session, @NotNull Database older,
                @NotNull Database newer, @NotNull AbstractTranslatableIdMap callDelta, @NotNull Database merged,
                @NotNull AbstractTranslatableIdMap callDeltaReverse) {
            JComponent component = new AnalysisTabs(
                    ExceptionsByClass.createClassDiffList(session, older.getState(), newer.getState()),
                    List.of(new DetailsTab("Back traces",
                            "Exception reverse call tree for objects selected in the upper table",
                            exceptionClass -> buildBackTraces(session, older, newer, callDelta, merged, callDeltaReverse,
                                    exceptionClass))),
                    session.getRegistry()).getComponent();

            return component;
        }

        /**
         * Builds the merged reverse call tree for one exception class. Each snapshot is filtered
         * to that class, which marks its matching nodes and fills its collector. Older marks are
         * copied into the merged marker directly, and newer marks go through callDelta.
         */
        @NotNull
        private static JComponent buildBackTraces(@NotNull ServiceComponent session, @NotNull Database before,
                @NotNull Database after, @NotNull AbstractTranslatableIdMap callDelta, @NotNull Database merged,
                @NotNull AbstractTranslatableIdMap callDeltaReverse, @NotNull ClassName className) {
            PooledMarker traceMarker = merged.getState().getAgentOptions();

            ProfilingSession beforeState = before.getState();
            PooledMarker beforeMarker = beforeState.getAgentOptions();
            // filterSnapshot marks the matching nodes in this snapshot's own marker and fills the
            // collector that the count metrics read.
            ExceptionSnapshotFilter beforeSettings = new ExceptionSnapshotFilter(className, false, beforeMarker);
            beforeSettings.filterSnapshot(beforeState);

            BitIterator beforeIterator = beforeMarker.iterator();
            while (beforeIterator.advance()) {
                traceMarker.mark(beforeIterator.current());
            }

            ProfilingSession afterState = after.getState();
            PooledMarker afterMarker = afterState.getAgentOptions();
            ExceptionSnapshotFilter afterSettings = new ExceptionSnapshotFilter(className, false, afterMarker);
            afterSettings.filterSnapshot(afterState);

            BitIterator afterIterator = afterMarker.iterator();
            while (afterIterator.advance()) {
                // Newer ids are translated to merged ids before marking, unlike the older ids
                // above.
                traceMarker.mark(callDelta.get(afterIterator.current()));
            }

            // Nothing marked on either side means that no class is selected or that it has no
            // traces.
            if (traceMarker.isEmpty()) {
                return Panels.createMessagePanel("To see back traces select a row in the upper table");
            }

            CountMetric oldCount = new CountMetric() {
                @Override
                public long getSampleValue(int sampleId) {
                    // Older ids equal merged ids, so the collector is read directly.
                    return beforeSettings.collector.getSampleValue(sampleId);
                }

                @NotNull
                @Override
                public String getName() {
                    return "Old Count";
                }
            };
            CountMetric newCount = new CountMetric() {
                @Override
                public long getSampleValue(int sampleId) {
                    int mappedIndex;
                    if (sampleId == 0) {
                        mappedIndex = sampleId;
                    } else {
                        // Merged id back to newer id; 0 means no counterpart in the newer
                        // snapshot, which gives a count of 0.
                        mappedIndex = callDeltaReverse.get(sampleId);
                        if (mappedIndex == 0) {
                            return 0;
                        }
                    }
                    return afterSettings.collector.getSampleValue(mappedIndex);
                }

                @NotNull
                @Override
                public String getName() {
                    return "New Count";
                }
            };
            CountMetric diffCount = new CountMetric() {
                @Override
                public boolean isInverted() {
                    return true;
                }

                @Override
                public long getSampleValue(int sampleId) {
                    // For example, new 7 and old 3 give 4.
                    return newCount.getSampleValue(sampleId) - oldCount.getSampleValue(sampleId);
                }

                @NotNull
                @Override
                public String getName() {
                    return "Count Diff.";
                }

                @Override
                public boolean isAvailable() {
                    return false;
                }
            };

            // Tree over the combined marker, with the diff, old and new counts in that order,
            // sorted by count.
            return new MethodTreePanel(session,
                    merged,
                    traceMarker,
                    new Metric[]{
                            diffCount,
                            oldCount,
                            newCount
                    },
                    null,
                    "exceptions-back-traces",
                    new Palette("Back traces"),
                    MenuFactory.buildFileToolsMenu(session),
                    Sorting.BY_COUNT,
                    true,
                    CostCategory.OTHER);
        }

        private JComponent createLabel(@NotNull String text) {
            ClickableHoverPanel label = new ClickableHoverPanel();
            label.setLabel(text);
            return label;
        }

        /**
         * Shows the file name without its extension. When first is true, it adds an arrow and "←
         * this snapshot" in the selected style.
         */
        private JComponent createSnapshotLabel(@NotNull Database snapshot, boolean first) {
            ClickableHoverPanel label = new ClickableHoverPanel();
            label.setLabel(FileUtils2Holder.stripExtension(snapshot.requireFile().getName()));

            if (first) {
                label.addIcon(UiResources.ARROW_ICON);
                label.addText("← this snapshot", TextStyle.SELECTED);
            }

            return label;
        }

        /**
         * Popup asking which reachability scopes to compare. perform reads options only after the
         * dialog is accepted.
         */
        private class ComparisonOptionsDialog extends PopupContent {

            @NotNull
            private final ReachabilityPanel options;

            public ComparisonOptionsDialog() {
                options = new ReachabilityPanel(session.getRegistry(),
                        "compare-snapshot",
                        "Compare objects of these reachability scopes:");

                add(options);
                getTitleItem().setName("Compare");
            }
        }

    }

    /**
     * Disabled menu entry used only to show a hint text; performing it does nothing.
     */
    private static final class PlaceholderAction extends AppAction {

        public PlaceholderAction(String text) {
            setName(text);
            setEnabled(false);
        }

        @Override
        public void perform(@NotNull ActionContext context) {}
    }

}

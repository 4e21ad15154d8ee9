/*
 * Exports a saved snapshot directory into files under an export directory without any dialog.
 * exportAll picks formats from the Accumulator switches and opens a Database on the snapshot.
 * addCpuSections, addAllocationSections and addGcSections then append table views to the shared
 * exports list. Every collected view is written in every chosen format, followed by summary,
 * event, stack, telemetry and string files, each gated by its own switch and a required format.
 * Which views exist depends on the snapshot's CPU and allocation modes and on whether it has a
 * memory part.
 */
package com.alvero.export;

import com.alvero.actions.ExportRunner;
import com.alvero.actions.GarbageView;
import com.alvero.ak.aa.grouping.AbstractClassGrouping;
import com.alvero.ui.heap.grouping.ClassGrouping;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.allocation.ClassStatsPanel;
import com.alvero.ak.alloc.AllocationSession;
import com.alvero.ak.alloc.CallTreeModels;
import com.alvero.ak.alloc.MethodListModel;
import com.alvero.ak.alloc.MethodListPanel;
import com.alvero.ui.charts.ChartData;
import com.alvero.ui.telemetry.TelemetryEntry;
import com.alvero.ui.telemetry.TelemetryLoader;
import com.alvero.ak.summary.SummaryPanel;
import com.alvero.ak.table.DataView;
import com.alvero.ui.CpuProfilingView;
import com.alvero.ui.ColumnModel;
import com.alvero.ui.FilterManager;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.MemoryProfilingPanel;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.MathUtils;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.injection.ServiceComponent;
import com.alvero.graph.AllocationModes;
import com.alvero.graph.CpuProfilingModes;
import com.alvero.graph.Database;
import com.alvero.graph.EventTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotContext;
import com.alvero.alloc.AllocationMetrics;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ProfileStats;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.protocol.generated.CpuProfilingMode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SnapshotExporter {

    @NotNull
    private final ServiceComponent session;
    /**
     * Source snapshot for the Database; unlike exportDir, its existence is not checked here.
     */
    @NotNull
    private final File snapshotDir;
    @NotNull
    private final File exportDir;
    /**
     * Views collected by the add*Sections methods; exportAll writes each one once per chosen
     * format.
     */
    @NotNull
    private final ArrayList<DataView<?>> exports;

    /**
     * pathname is the snapshot location and pathname2 the export directory, both converted with
     * FileUtils.toFile. The export directory must already exist as a directory, otherwise
     * IllegalArgumentException is thrown.
     */
    public SnapshotExporter(@NotNull final ServiceComponent session, @NotNull final String pathname, @NotNull final String pathname2) {
        this.exports = new ArrayList<DataView<?>>();
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (pathname == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (pathname2 == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this.session = session;
        this.snapshotDir = FileUtils.toFile(pathname);
        this.exportDir = FileUtils.toFile(pathname2);
        if (!this.exportDir.isDirectory()) {
            throw new IllegalArgumentException("Directory does not exist: " + this.exportDir);
        }
    }

    /**
     * exportAll returns null on every path, so ignoring its result loses nothing.
     */
    public void export() {
        exportAll();
    }

    @Nullable
    @SneakyThrows
    public String exportAll() {
        // A HashSet has no fixed order, so one view's formats may be written in any order. With
        // every format switch off the set is empty and no file is written, although the views are
        // still built.
        final HashSet<ExportFormat> set = new HashSet<ExportFormat>();
        if (Accumulator.isTxtEnabled()) {
            set.add(ExportFormat.TXT);
        }
        if (Accumulator.isCsvEnabled()) {
            set.add(ExportFormat.CSV);
        }
        if (Accumulator.isHtmlEnabled()) {
            set.add(ExportFormat.HTML);
        }
        if (Accumulator.isXmlEnabled()) {
            set.add(ExportFormat.XML);
        }

        final FilterManager filterManager = this.session.getFilterManager();
        final Database database = new Database(filterManager, this.snapshotDir, this.session.getLicenseManager().getLicense());
        // The user's filter set is kept so the events step can put it back after filters were
        // switched off for the table views.
        @NotNull
        final ColumnModel filterSet = filterManager.getFilterSet();
        if (!Accumulator.isFiltersEnabled()) {
            filterManager.setFilterSet(ColumnModel.NO_FILTERS);
        }

        // CPU views are always considered; the allocation and GC views need the memory part, and
        // without it only the class statistics table can be added.
        this.addCpuSections(database);
        final HeapSnapshot memPart2 = database.getMemPart();
        if (memPart2 != null) {
            this.addAllocationSections(database, memPart2);
            this.addGcSections(database);
        }
        else if (Accumulator.isClassListEnabled()) {
            this.exports.add(ClassStatsPanel.createTable(this.session, database));
        }

        EventDispatch.runOnEventThread(MathUtils.noOp());
        for (final DataView<?> dataView : this.exports) {
            final String fileName = dataView.getSection().getFileName();
            // An OutOfMemoryError skips only the remaining formats of this view, and the outer
            // loop goes on with the next view. Each file name is the section's file name with the
            // format's extension appended.
            for (final ExportFormat exportFormat : set) {
                try {
                    ExportRunner.exportView(dataView, exportFormat, new File(this.exportDir, fileName + exportFormat.extension), this.session.getHostInfo());
                }
                catch (OutOfMemoryError oom) {
                    System.out.println("Error: out ouf memory exporting '" + fileName + "'; skipping it");
                    break;
                }
            }
        }

        // The summary is written only in TXT, and only if TXT is among the chosen formats.
        if (Accumulator.isSummaryEnabled()) {
            final ExportFormat txt = ExportFormat.TXT;
            if (set.contains(txt)) {
                ExportRunner.exportView(new SummaryPanel(this.session, database, database.getStates()), txt, new File(this.exportDir, "Summary" + txt.extension), this.session.getHostInfo());
            }
        }

        if (Accumulator.isEventsEnabled()) {
            // Events are exported with the user's filters restored
            filterManager.setFilterSet(filterSet);

            // Events go out only as CSV: one file per event table, named through
            // ExportSection.named from the table name, plus one stacks file. All of them use the
            // same marker from the profiling state.
            final ExportFormat csv = ExportFormat.CSV;
            if (set.contains(csv)) {
                final ProfilingContext state = database.getState();
                final HeapMarker marker = state.getMarker();
                for (final EventTable eventTable : state.getIndex().getTables()) {
                    ExportRunner.exportEvents(eventTable, database, new File(this.exportDir, ExportSection.named(eventTable.getName()).getFileName() + csv.extension), marker);
                }
                ExportRunner.exportStacks(state, marker, new File(this.exportDir, ExportSection.named("Stacks").getFileName() + csv.extension));
            }
        }

        if (Accumulator.isTelemetryEnabled()) {
            final ExportFormat csv2 = ExportFormat.CSV;
            if (set.contains(csv2)) {
                final TelemetryLoader telemetryLoader = new TelemetryLoader(this.session, database, database.getStates(), false);
                // After the loader is created, a no-op is passed through the event thread and the
                // load is awaited for at most one minute. A timeout throws out of exportAll, so
                // the strings step does not run.
                EventDispatch.runOnEventThread(MathUtils.noOp());
                telemetryLoader.getLoadFuture().get(1L, TimeUnit.MINUTES);

                // ExportWriter writes each telemetry chart to its own CSV file in
                // StringUtils.CHARSET, and the writer is closed after each chart.
                for (final TelemetryEntry entry : telemetryLoader.getModel().getEntries().get()) {
                    final ChartData chartData = entry.getChartData();
                    final File file = new File(this.exportDir, chartData.getSection().getFileName() + csv2.extension);
                    try (final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), StringUtils.CHARSET)) {
                        new ExportWriter(chartData, outputStreamWriter).write();
                   }
                }
            }
        }

        if (Accumulator.isStringsEnabled()) {
            final ExportFormat txt2 = ExportFormat.TXT;
            // Strings need both TXT and a memory part; without a heap snapshot nothing is written.
            if (set.contains(txt2) && memPart2 != null) {
                StringsExporter.export(memPart2, new File(this.exportDir, "strings" + txt2.extension));
            }
        }

        return null;
    }

    /**
     * Appends CPU views that match the snapshot's CPU mode. In call-counting mode a call-counting
     * method list is added. The CPU method list and both call trees are built only when
     * isSamplingOrTracing accepts the mode. All views here share one ActionGroup.
     */
    private void addCpuSections(@NotNull final Database gamma) {
        if (gamma == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final ActionGroup actionGroup = new ActionGroup();
        if (gamma.getState().getCpuMode() == CpuProfilingMode.CPU_MODE_CALL_COUNTING && Accumulator.isMethodListEnabled()) {
            final MethodListPanel methodListPanel = new MethodListPanel(this.session, gamma, "call-counting", new ExportSection("Call counting"), actionGroup, "", MeasureKind.CPU, null);
            this.exports.add(methodListPanel.getTable());
        }

        if (!CpuProfilingModes.isSamplingOrTracing(gamma.getState().getCpuMode())) {
            return;
        }
        final SnapshotContext snapshotContext = new SnapshotContext(gamma);
        if (Accumulator.isMethodListEnabled()) {
            // Column lists come from the same SnapshotContext. The method list passes true as the
            // last createColumns argument, where the trees pass
            // CpuProfilingView.OWN_TIME_COLUMN_ENABLED.
            this.exports.add(new MethodListModel(this.session, gamma, MeasureKind.CPU, AllocationSession.createColumns(snapshotContext, true, true), null, null, "cpu-method-list", new ExportSection("Method list (CPU)"), actionGroup, MethodListModel.CPU, "No methods match the specified pattern", false, gamma.getStates()).getTable());
        }
        if (Accumulator.isCallTreeEnabled()) {
            final ExportSection exportSection = new ExportSection("Call tree (all threads merged)");
            // tree is set on both call-tree sections and not on the method lists. The two trees
            // differ only in the boolean before the column list and in MERGED versus BY_THREAD.
            exportSection.tree = true;
            this.exports.add(CallTreeModels.create(this.session, gamma, false, true, AllocationSession.createColumns(snapshotContext, true, CpuProfilingView.OWN_TIME_COLUMN_ENABLED), null, "cpu-call-tree-1", exportSection, actionGroup, CallTreeModels.MERGED, "No methods to show", false, MeasureKind.CPU, gamma.getStates()).getTable());
        }
        if (Accumulator.isCallTreeEnabled()) {
            final ExportSection exportSection2 = new ExportSection("Call tree (by thread)");
            exportSection2.tree = true;
            this.exports.add(CallTreeModels.create(this.session, gamma, false, false, AllocationSession.createColumns(snapshotContext, true, CpuProfilingView.OWN_TIME_COLUMN_ENABLED), null, "cpu-call-tree-2", exportSection2, actionGroup, CallTreeModels.BY_THREAD, "No methods to show", false, MeasureKind.CPU, gamma.getStates()).getTable());
        }
    }

    /**
     * Adds heap views over the snapshot's reachable set: a class list, class groups, and an
     * allocations method list when allocations were recorded. Each view is gated by its own
     * Accumulator switch.
     */
    private void addAllocationSections(@NotNull final Database gamma, @NotNull final HeapSnapshot billedAllocations) {
        if (gamma == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (billedAllocations == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final PooledBitMarker reachableSet = billedAllocations.getReachableSet();
        if (Accumulator.isClassListEnabled()) {
            this.exports.add(new AbstractClassGrouping(this.session, gamma, reachableSet, false) {
                @Override
                protected boolean isTreeMode() {
                    return false;
                }
            }.createView().getTable());
        }
        if (Accumulator.isClassGroupsEnabled()) {
            this.exports.add(new ClassGrouping(this.session, gamma, reachableSet).createView().getTable());
        }
        if (Accumulator.isAllocationMethodListEnabled() && AllocationModes.isRecordingMode(gamma.getAllocationProfilingMode())) {
            final AllocationMetrics allocationMetrics = new AllocationMetrics(gamma, reachableSet, true);
            this.exports.add(new MethodListModel(this.session, gamma, MemoryProfilingPanel.ALLOCATED_OBJECTS_MODE, allocationMetrics.getMetricsWithOwn(), null, reachableSet, "alloc-method-list", new ExportSection("Method list (allocations)"), new ActionGroup(), MethodListModel.ALLOCATIONS, "There are no methods, matching the specified pattern, where objects were created", false, gamma.getStates()).getTable());
        }
    }

    /**
     * Adds the garbage-collection method list only when its switch is on and allocations were
     * recorded; its data comes from ProfileStats.getDisplayStats.
     */
    private void addGcSections(@NotNull final Database gamma) {
        if (gamma == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (!Accumulator.isGarbageMethodListEnabled()) {
            return;
        }
        if (!AllocationModes.isRecordingMode(gamma.getAllocationProfilingMode())) {
            return;
        }
        final ProfileStats profileStats = new ProfileStats(gamma, null, null, false);
        this.exports.add(new MethodListModel(this.session, gamma, GarbageView.garbageType, profileStats.getDisplayStats(), null, null, "gc-method-list", new ExportSection("Method list (garbage collection)"), new ActionGroup(), MethodListModel.GARBAGE, "There are no methods, matching the specified pattern, where collected objects were created", false, gamma.getStates()).getTable());
    }
}

/*
 * Runs a batch export of a snapshot file into an existing directory. export opens the snapshot as
 * a Database and clears the method filter set unless ExportFlags asks for filters. It then
 * collects table and tree models from the CPU, allocation and class views into exporters, and
 * writes each one in every enabled format. Summary text, probe tables, telemetry CSVs and a
 * strings file follow as separate steps, each gated by its flag and by the formats it supports.
 * The caller's filter set is put back in a finally block, and any Throwable is rethrown unchecked.
 */
package com.alvero.ae.treetable;

import com.alvero.actions.ExportViewAction;
import com.alvero.ae.statistics.ClassStatisticsPanel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.callgraph.CalleeModel;
import com.alvero.ae.callgraph.AllocatorMethods;
import com.alvero.ae.chart.SampleView;
import com.alvero.ae.columns.CounterNode;
import com.alvero.ae.columns.TelemetryPanel;
import com.alvero.ae.ae.comparison.ClassGrouping;
import com.alvero.ae.ae.comparison.ClassLoaderPanel;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.methodlist.MethodListPanel;
import com.alvero.ae.methodlist.MethodListPanel2;
import com.alvero.ae.summary.SummaryPanel;
import com.alvero.ui.CpuProfilingView;
import com.alvero.ui.Saver;
import com.alvero.ui.CostCategory;
import com.alvero.ui.FilterManager;
import com.alvero.ui.MethodMatcher;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.EventDispatch;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventTable;
import com.alvero.allocation.Heap;
import com.alvero.snapshot.ProfileSource;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.AllocationModes;
import com.alvero.snapshot.CpuProfilingModes;
import com.alvero.license.ActivatedLicense;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CpuProfilingMode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ExportTask
{
  @NotNull
  private final ServiceComponent session;
  @NotNull
  private final File snapshotFile;
  @NotNull
  private final File outputDir;
  /**
   * Filled by the add*Exporters helpers and read by the per-format loop in export.
   */
  @NotNull
  private final ArrayList<ActionGroup<?>> exporters = new ArrayList<ActionGroup<?>>();

  /**
   * Both paths are resolved through FileUtils. The output directory must already exist, or
   * construction fails with IllegalArgumentException.
   */
  public ExportTask(@NotNull ServiceComponent session, @NotNull String snapshotFile, @NotNull String outputDir)
  {
    this.session = session;
    this.snapshotFile = FileUtils.resolveFile(snapshotFile);
    this.outputDir = FileUtils.resolveFile(outputDir);
    if (!(this.outputDir.isDirectory()))
      throw new IllegalArgumentException("Directory does not exist: " + this.outputDir);
  }

  /**
   * Returns null whenever it returns normally; failures surface only as thrown exceptions.
   */
  @Nullable2
  public String export()
  {
    try
    {
      // Raw HashSet of ExportFormat; its iteration order is unspecified, so the order in which a
      // view's files are written may vary.
      HashSet formats = new HashSet();
      if (ExportFlags.isTxtEnabled())
        formats.add(ExportFormat.TXT);
      if (ExportFlags.isCsvEnabled())
        formats.add(ExportFormat.CSV);
      if (ExportFlags.isHtmlEnabled())
        formats.add(ExportFormat.HTML);
      if (ExportFlags.isXmlEnabled())
        formats.add(ExportFormat.XML);

      FilterManager filterManager = this.session.getFilterManager();
      ActivatedLicense license = this.session.getLicenseManager().getActivatedLicense();
      Database db = new Database(filterManager, this.snapshotFile, license);
      MethodMatcher origFilters = filterManager.getFilterSet();
      try
      {
        // Unless filters are requested, the empty matcher is installed and listeners are notified
        // before any view is built, so the views compute unfiltered data.
        if (!(ExportFlags.isFilterApplyEnabled()))
        {
          filterManager.setFilterSet(MethodMatcher.EMPTY);
          filterManager.notifyListeners();
        }
        addCpuExporters(db);
        addAllocationExporters(db);

        // When the snapshot has no heap part, the class list falls back to ClassStatisticsPanel's
        // table model, and the class loader table is not exported.
        Heap memPart = db.getMemPart();
        if (memPart != null)
          addClassExporters(db, memPart);
        else if (ExportFlags.isClassListEnabled())
          this.exporters.add(ClassStatisticsPanel.createTableModel(this.session, db));

        EventDispatch.runOnEdtOrNow(Utils.noOpRunnable());

        for (ActionGroup cmp : this.exporters)
        {
          // One base name is shared by all formats of a view, so only the extension differs
          // between that view's files.
          String baseName = cmp.getContext().toCssId();
          for (ExportFormat fmt : (HashSet<ExportFormat>) formats)
          {
            try
            {
              ExportViewAction.exportComponent(cmp, fmt, new File(this.outputDir, baseName + fmt.extension), this.session.getWindow());
            }
            catch (OutOfMemoryError error)
            {
              System.out.println("Error: out ouf memory exporting '" + baseName + "'; skipping it");
              break;
            }
          }
        }

        // The summary is written only as text, and only when TXT is among the enabled formats.
        if (ExportFlags.isSummaryEnabled())
        {
          ExportFormat fmt = ExportFormat.TXT;
          if (formats.contains(fmt))
          {
            SummaryPanel cmp = new SummaryPanel(this.session, db, db.observeState());
            ExportViewAction.exportComponent(cmp, fmt, new File(this.outputDir, "Summary" + fmt.extension), this.session.getWindow());
          }
        }

        if (ExportFlags.isProbesEnabled())
        {
          // Restores the caller's filters before the probe data is written, so event tables and
          // stacks use them even if filters were cleared for the views above.
          filterManager.setFilterSet(origFilters);
          filterManager.notifyListeners();
          if (formats.contains(ExportFormat.CSV))
          {
            ExportFormat fmt = ExportFormat.CSV;
            ProfilingSession db2 = db.getState();
            PooledMarker agentOptions = db2.getAgentOptions();
            for (EventTable table : db2.getEvents().getTables()) {
              // Writes one CSV per event table, named from the table's full name through Palette,
              // followed by one file named from "Stacks" and written by exportTree.
              ExportViewAction.exportTable(table, db, new File(this.outputDir, Palette.of(table.getFullName()).toCssId() + fmt
                .extension), agentOptions);
            }
            ExportViewAction.exportTree(db2, agentOptions, new File(this.outputDir, Palette.of("Stacks").toCssId() + fmt.extension));
          }
        }
        // Telemetry is written only as CSV; isTelemetryEnabled is also true when export.charts is
        // set.
        if ((ExportFlags.isTelemetryEnabled()) && 
          (formats.contains(ExportFormat.CSV)))
        {
          ExportFormat fmt = ExportFormat.CSV;
          TelemetryPanel cmp = new TelemetryPanel(this.session, db, db.observeState(), false);
          EventDispatch.runOnEdtOrNow(Utils.noOpRunnable());
          // Blocks for up to one minute on the panel's pending refresh before its counter nodes
          // are read.
          cmp.getPendingRefresh().get(1, TimeUnit.MINUTES);

          for (CounterNode node : (List<CounterNode>)(List)cmp.getResolver().getCounterNodes().get()) {
            SampleView src = node.getRecordSource();
            File file = new File(this.outputDir, src.getPalette().toCssId() + fmt.extension);
            // Each counter's file is named from its view's palette and written in
            // Strings.FILE_ENCODING; the finally block closes it even when writing fails.
            OutputStreamWriter out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), Strings.FILE_ENCODING); 
            try { new TableCsvWriter(src, out).write();
            }
            finally
            {
              out.close();
            }
          }
        }

        // Strings need the heap part as well as the TXT format, so a snapshot without a heap part
        // writes no strings file.
        if ((ExportFlags.isStringsEnabled()) && 
          (formats.contains(ExportFormat.TXT)) && (memPart != null))
        {
          ExportFormat fmt = ExportFormat.TXT;
          TableTextWriter.writeTable(memPart, new File(this.outputDir, "strings" + fmt.extension));
        }
      } finally {
        // Puts the caller's filter set back on every exit path, including exceptions.
        filterManager.setFilterSet(origFilters);
      }
      return null;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Adds the CPU views allowed by the snapshot's CPU mode and by the flags. All the views share
   * one action group.
   */
  private void addCpuExporters(@NotNull Database db)
  {
    com.alvero.ae.action.ActionGroup actionGroup = new com.alvero.ae.action.ActionGroup();
    if ((db.getState().getCpuMode() == CpuProfilingMode.CPU_MODE_CALL_COUNTING) && (ExportFlags.isCpuMethodListEnabled()))
    {
      MethodListPanel panel = new MethodListPanel(this.session, db, "call-counting", new Palette("Call counting"), actionGroup, "", CostCategory.CPU, null);

      this.exporters.add(panel.getTable());
    }

    // In call-counting mode this returns, so the method list above is the only CPU view. Other
    // modes go on to the sampled method list and the two call trees.
    if (!(CpuProfilingModes.isNotCallCounting(db.getState().getCpuMode()))) return;
    ProfileSource source = new ProfileSource(db);
    if (ExportFlags.isCpuMethodListEnabled())
    {
      this.exporters.add(new MethodListPanel2(
        this.session, db, CostCategory.CPU, CallContext.createColumns(source, true, true), null, null, 
        "cpu-method-list", new Palette("Method list (CPU)"), actionGroup, 
        MethodListPanel2.TITLE, 
        "No methods match the specified pattern", false, db.observeState()).getTable());
    }

    if (ExportFlags.isCpuCallTreeEnabled())
    {
      Palette palette = new Palette("Call tree (all threads)");
      palette.expandAll = true;
      this.exporters.add(CallTreePanel.create(this.session, db, true, 
        CallContext.createTreeColumns(source, true, CpuProfilingView.OWN_TIME_COLUMN), null, 
        "cpu-call-tree-1", palette, actionGroup, CallTreePanel.ALL_THREADS_TAB, 
        "No methods to show", false, CostCategory.CPU, db.observeState())
        .getTreeModel());
    }

    // Differs from the tree above only in the boolean argument, the tab constant and the id, which
    // gives a per-thread tree next to the all-threads one.
    if (ExportFlags.isCpuCallTreeEnabled())
    {
      Palette palette = new Palette("Call tree (by thread)");
      palette.expandAll = true;
      this.exporters.add(CallTreePanel.create(this.session, db, false, 
        CallContext.createTreeColumns(source, true, CpuProfilingView.OWN_TIME_COLUMN), null, 
        "cpu-call-tree-2", palette, actionGroup, CallTreePanel.BY_THREAD_TAB, 
        "No methods to show", false, CostCategory.CPU, db.observeState())
        .getTreeModel());
    }
  }

  /**
   * Adds the class list and the class loader table, each gated by its own flag and both built on
   * the heap part's marker. The class list's anonymous subclass reports that it has no references.
   */
  private void addClassExporters(@NotNull Database db, @NotNull Heap memPart) { MemPartMarker marker = memPart.getMarker();
    if (ExportFlags.isClassListEnabled())
    {
      ClassGrouping grouping = new ClassGrouping(this.session, db, marker, false)
      {
        @Override
        protected boolean hasReferences() {
          return false;
        }
      };
      this.exporters.add(grouping.init().getTable());
    }
    if (ExportFlags.isClassLoadersEnabled())
    {
      ClassLoaderPanel grouping = new ClassLoaderPanel(this.session, db, marker);
      this.exporters.add(grouping.init().getTable());
    }
  }

  /**
   * Picks at most one allocation view from the allocation mode. Object counting uses
   * AllocatorMethods, tracking modes use CalleeModel, and any other mode adds nothing.
   */
  private void addAllocationExporters(@NotNull Database db)
  {
    if (!(ExportFlags.isAllocMethodListEnabled())) return;
    ProfilingSession session;
    AllocationProfilingMode mode = db.getAllocationProfilingMode();
    if (mode == AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING)
    {
      AllocatorMethods cmp = new AllocatorMethods(this.session);
      session = db.getState();

      // join blocks until the asynchronous load finishes, so the tree model is filled before it is
      // queued for export.
      cmp.loadAsync(new AllocatorMethods.Selection(session, null)).join();
      this.exporters.add(cmp.getTreeModel());
    }
    else if (AllocationModes.isTrackingMode(mode))
    {
      CalleeModel cmp = CalleeModel.create(this.session, db);
      session = db.getState();

      cmp.loadAsync(new CalleeModel.Selection(session, new Saver(session), null, null)).join();
      this.exporters.add(cmp.getTreeModel());
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}

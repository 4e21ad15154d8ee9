package com.alvero.ak.summary;

import com.alvero.alloc.HeapFormat;
import com.alvero.ak.allocation.DeobfuscationSettingsPanel;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.counters.CounterFunctions;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotAnnotations;
import com.alvero.graph.SnapshotFiles;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.AnnotationDialog;
import com.alvero.ui.ExpandableTextPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.FormPanel;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpText;
import com.alvero.ui.Position;
import com.alvero.ui.TextDisplay;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ak.ae.format.ByteFormat;
import com.alvero.ak.ae.format.NanoFormat;
import com.alvero.ak.ae.format.CountFormat;
import com.alvero.util2.Dialogs;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;

import io.reactivex.rxjava3.core.Observable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class SummaryPanel extends JPanel {
  public static final String TITLE = "Summary";

  @NotNull private final Database info;

  public SummaryPanel(
      @NotNull AppComponent2 app
      , @NotNull Database info
      , @NotNull Observable<ProfilingContext> contextObs
  ) {
    super(new GridBagLayout());
    UsageStatistics.withClassName(this);

    final JPanel panel = new JPanel(new GridBagLayout());
    PanelWrapper panelW = new PanelWrapper(panel);
    panelW.tracksWidth = true;
    add(panelW, new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));

    this.info = info;
    // The header counts as a heap snapshot only when info has no controller. With a controller,
    // the Optional is empty. In that case the agent log row is added, and GC numbers come from the
    // single call counter.
    Optional<SnapshotFiles> heapSnapshot = Optional.ofNullable(info.getController() == null ? info.getHeader() : null);

    // Only the column-1 groups use this counter. Heap gets row 0 and non-heap row 1 through row++.
    // GC uses the resulting 2 without incrementing it.
    int row = 0;
    // This value is used as the right inset of every group cell.
    final int DefaultMargin = 10;
    // The group title names the agent too unless the snapshot is an HPROF or Portable Heap Dump.
    final var runtime = new FormPanel(info.isHprofVanilla() || info.isPhd() ? "Runtime" : "Runtime & Agent");
    runtime.addRow(
        "Java Virtual Machine:"
        , new FunctionRow("Java Virtual Machine", contextObs, ctx -> ctx.getCpuSamples().getJvmName())
    );
    runtime.addRow(
        "Vendor:"
        , new FunctionLabel(contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getProperty(SystemProperties.JAVA_VENDOR)))
    );
    runtime.addRow(
        "PID:"
        , new FunctionLabel(contextObs, ctx -> {
          // Meta is cast to PropertyTableProto. A negative pid shows the not-available text
          // instead of a number.
          var pid = ((PropertyTableProto)ctx.getCpuSamples().getMeta()).getPid();
          return ValueFormatter2.stringOrNa(pid >= 0 ? Integer.toString(pid) : null);
        })
    );
    runtime.addRow(
        "Start time:"
        , new FunctionLabel(contextObs, ctx -> {
          long value = ((PropertyTableProto)ctx.getCpuSamples().getMeta()).getVmStartTimeMs();
          // Zero or negative start times are treated as absent.
          return value > 0 ? ValueFormatter2.formatDateTime(value) : ValueFormatter2.stringOrNa(null);
        })
    );
    runtime.addRow(
        "Uptime:"
        , new FunctionLabel(contextObs, ctx -> {
          // The uptime is formatted as a duration only when it is positive.
          var value = ctx.getUptimeNs();
          return value > 0 ? NanoFormat.INSTANCE.formatNs(value) : ValueFormatter2.stringOrNa(null);
        })
    );
    runtime.addRow(
        "CPU time:"
        , new CounterLabel(contextObs, "alvero.cpu.process.total.ns", SummaryPanel::absoluteCounterValue, NanoFormat.INSTANCE)
    );
    runtime.addRow(
        "Command line:"
        , new FunctionRow("Command Line", contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getCommandLine()))
    );
    runtime.addRow(
        "Working directory:"
        , new FunctionRow("Working Directory", contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getWorkingDirectory()))
    );
    runtime.addRow(
        "Environment:"
        , new FunctionRow("Environment Variables", contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getEnvironment())) {
          // This row and the system properties row are the only ones that override
          // isLayoutEnabled, and both return false.
          @Override protected boolean isLayoutEnabled() {
            return false;
          }
        }
    );
    runtime.addRow(
        "VM options:"
        , new FunctionRow("VM Options", contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getVmOptions()))
    );
    runtime.addRow(
        "Class path:"
        , new FunctionRow("Class Path", contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getProperty(SystemProperties.CLASS_PATH)))
            .setPopupMode(TextDisplay.Mode.PATH)
    );
    runtime.addRow(
        "Boot class path:"
        , new FunctionRow("Boot Class Path", contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getBootClassPath()))
            .setPopupMode(TextDisplay.Mode.PATH)
    );
    runtime.addRow(
        "Library path:"
        , new FunctionRow("Library Path", contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getProperty(SystemProperties.LIBRARY_PATH)))
            .setPopupMode(TextDisplay.Mode.PATH)
    );
    runtime.addRow(
        "System properties:"
        , new FunctionRow("System Properties", contextObs, ctx -> ValueFormatter2.stringOrNa(
            StringUtils.joinLines(
                ctx.getCpuSamples().getSystemProperties().entrySet().stream()
                   .map(e -> (String) e.getKey() + "=" + StringUtils.toDisplayString(e.getValue()))
                   .sorted(String::compareToIgnoreCase)
                   .toArray(String[]::new)
            )
        )) {
          @Override protected boolean isLayoutEnabled() {
            return false;
          }
        }
    );

    runtime.addRow(
        "Agent version:"
        , new FunctionLabel(contextObs, ctx -> ((PropertyTableProto)ctx.getCpuSamples().getMeta()).getAgentFullName())
    );

    // The agent log row is added when there is no heap snapshot, or when the heap snapshot's
    // format is HPROF_ALVERO.
    if (heapSnapshot.isEmpty() || heapSnapshot.get().format == HeapFormat.HPROF_ALVERO) {
      runtime.addRow(
          "Agent log:"
          , new FunctionRow("Agent Log", contextObs, ctx-> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getLogFilePath()))
      );
    }

    panel.add(
        runtime
        , new GridConstraints(0, 0, 3, 1, 1, 0, Position.NORTH, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
    );

    final var heap = new FormPanel("Heap Memory");
    heap.addRow(
        "Used:"
        , new CounterLabel(contextObs, "alvero.memory.heap.total", (def, record) -> record.getMemoryPoolCounter().getUsed(), ByteFormat.INSTANCE)
    );
    heap.addRow(
        "Committed:"
        , new CounterLabel(contextObs, "alvero.memory.heap.total", (def, record) -> record.getMemoryPoolCounter().getCommitted(), ByteFormat.INSTANCE)
    );
    heap.addRow(
        "Limit:"
        , new CounterLabel(contextObs, "alvero.memory.heap.total", (def, record) -> def.getMemoryPool().getMaxSize(), ByteFormat.INSTANCE)
    );
    panel.add(
        heap
        , new GridConstraints(row++, 1, 1, 1, 1, 0, Position.NORTH, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
    );

    final var nonHeap = new FormPanel("Non-Heap Memory");
    nonHeap.addRow(
        "Used:"
        , new CounterLabel(contextObs, "alvero.memory.non.heap.total", (_def, record) -> record.getMemoryPoolCounter().getUsed(), ByteFormat.INSTANCE)
    );
    nonHeap.addRow(
        "Committed:"
        , new CounterLabel(contextObs, "alvero.memory.non.heap.total", (_def, record) -> record.getMemoryPoolCounter().getCommitted(), ByteFormat.INSTANCE)
    );
    nonHeap.addRow(
        "Limit:"
        , new CounterLabel(contextObs, "alvero.memory.non.heap.total", (def, _record) -> def.getMemoryPool().getMaxSize(), ByteFormat.INSTANCE)
    );
    panel.add(
        nonHeap
        , new GridConstraints(row++, 1, 1, 1, 1, 0, Position.NORTH, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
    );

    final var gc = new FormPanel("Garbage Collector");
    gc.addRow(
        "Name:"
        , new FunctionLabel(contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getGcName()))
    );
    // For a vanilla HPROF or an imported heap snapshot, collections and time are read from two
    // separate absolute counters. Otherwise, both come from one call counter's count and summed
    // duration. With no heap snapshot, the Optional is empty and the else branch is taken.
    if (heapSnapshot.map(h -> h.format == HeapFormat.HPROF_VANILLA || h.isImported()).orElse(false)) {
      gc.addRow(
          "Collections:"
          , new CounterLabel(contextObs, "alvero.gc.total.count", SummaryPanel::absoluteValue, CountFormat.INSTANCE)
      );
      gc.addRow(
          "Time:"
          , new CounterLabel(contextObs, "alvero.gc.total.ns", SummaryPanel::absoluteValue, NanoFormat.INSTANCE)
      );
    } else {
      gc.addRow(
          "Collections:"
          , new CounterLabel(contextObs, "alvero.gc.total", (_def, record) -> record.getCallCounter().getCount(), CountFormat.INSTANCE)
      );
      gc.addRow(
          "Time:"
          , new CounterLabel(contextObs, "alvero.gc.total", (_def, record) -> CounterFunctions.toNanos(record.getCallCounter().getSumDuration()), NanoFormat.INSTANCE)
      );
    }

    panel.add(
        gc
        , new GridConstraints(row, 1, 1, 1, 1, 0, Position.NORTH, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
    );

    final var classes = new FormPanel("Classes");
    classes.addRow(
        "Currently loaded:"
        , new CounterLabel(contextObs, "alvero.classes.loaded.count", SummaryPanel::absoluteValue, CountFormat.INSTANCE)
    );
    classes.addRow(
        "Currently unloaded:"
        , new CounterLabel(contextObs, "alvero.classes.unloaded.count", SummaryPanel::absoluteValue, CountFormat.INSTANCE)
    );
    panel.add(
        classes
        , new GridConstraints(0, 2, 1, 1, 1, 0, Position.NORTH, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
    );

    final var threads = new FormPanel("Threads");
    threads.addRow(
        "Currently live:"
        , new CounterLabel(contextObs, "alvero.threads.live.total.count", SummaryPanel::absoluteValue, CountFormat.INSTANCE)
    );
    threads.addRow(
        "Currently live daemons:"
        , new CounterLabel(contextObs, "alvero.threads.live.daemon.count", SummaryPanel::absoluteValue, CountFormat.INSTANCE)
    );
    // Total started uses absoluteCounterValue, while the live counts use absoluteValue. Both read
    // the same absolute-value field.
    threads.addRow(
        "Total started:"
        , new CounterLabel(contextObs, "alvero.threads.started.count", SummaryPanel::absoluteCounterValue, CountFormat.INSTANCE)
    );
    panel.add(
        threads
        , new GridConstraints(1, 2, 1, 1, 1, 0, Position.NORTH, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
    );

    final var sys = new FormPanel("System");

    // Except in JFR snapshots the OS name, version and architecture are shown live; otherwise one fixed
    // description is read once from the stored state.
    if (!info.isJfr()) {
      sys.addRow(
          "OS name:"
          , new FunctionLabel(contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getOsName()))
      );
      sys.addRow(
          "OS version:"
          , new FunctionLabel(contextObs, ctx -> ValueFormatter2.stringOrNa(ctx.getCpuSamples().getOsVersion()))
      );
      sys.addRow(
          "Architecture:"
          , new FunctionLabel(contextObs, ctx -> {
            String os = ValueFormatter2.stringOrNa(ctx.getCpuSamples().getOsArch());
            // This reads the parameter info, not the field. When the platform is non-empty, it is
            // appended in parentheses. For example, arch "amd64" with platform "P" gives "amd64
            // (P)".
            String platform = info.getPlatform();
            return StringUtils.isNullOrEmpty(platform) ? os : os + " (" + platform + ")";
          })
      );
    } else {
      var v = new ExpandableTextPanel("Operating System");
      // For JFR, the text is read once from the stored state rather than the stream, so this row
      // does not refresh on later emissions.
      v.setText(ValueFormatter2.stringOrNa(info.getState().getCpuSamples().getOsDescription()));
      sys.addRow("Operating system:", v);
    }

    sys.addRow(
        "Processors:"
        , new FunctionLabel(contextObs, ctx -> CountFormat.INSTANCE.format(ctx.getCpuSamples().getCpuCount()))
    );

    panel.add(
        sys
        , new GridConstraints(2, 2, 2, 1, 1, 0, Position.CENTER, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
    );

    final var deob = new FormPanel("Automatic Deobfuscator");
    panel.add(
        deob
        , new GridConstraints(0, 3, 1, 1, 0, 0, Position.NORTH, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
    );
    deob.addFullRow(new HelpText("If profiled application was obfuscated, the profiler\ncan automatically restore original names of classes,\nmethods and fields."));
    deob.addFullRow(
        buildButtonPanel(new ActionButton("Configure deobfuscator...", _e -> new DeobfuscationSettingsPanel(app, info).open("Deobfuscator")))
    );

    // The annotation group is added only when the database has a file. Without one, grid cell (1,
    // 3) stays empty.
    if (info.getFile() != null) {
      var anno = new FormPanel("Snapshot Annotation");
      panel.add(
          anno
          , new GridConstraints(1, 3, 1, 1, 0, 0, Position.NORTH, Fill.BOTH, new Insets(10, 10, 3, DefaultMargin))
      );
      anno.addFullRow(new HelpText("Snapshot can be annotated with free-form text\ndescription stored directly in the snapshot file"));
      anno.addFullRow(
          buildButtonPanel(
              new ActionButton("View/edit snapshot annotation...", _e -> {
                var f = info.requireFile();
                // A file that cannot be annotated gets an informational message. Otherwise, an
                // annotation dialog is opened on the file with the app's profiling config.
                if (!SnapshotAnnotations.isAnnotatable(f)) {
                  Dialogs.showProductInfo(SnapshotAnnotations.getUnsupportedMessage(f));
                } else {
                  var dialog = new AnnotationDialog(app.getProfilingConfig(), f);
                  dialog.show();
                }
              })
          )
      );
    }

    // An empty filler label in column 10, whose last weight is 1 while the group cells use 0.
    panel.add(
        new JLabel()
        , new GridConstraints(0, 10, 1, 1, 0, 1, Position.EAST, Fill.NONE, new Insets(10, 0, 0, 0))
    );

    // Linked groups are those starting on the same grid row in their columns. Row 0 holds runtime,
    // heap and classes, row 1 holds non-heap and threads, and row 2 holds GC and system.
    FormPanel.linkGroups(runtime, heap, classes);
    FormPanel.linkGroups(nonHeap, threads);
    FormPanel.linkGroups(gc, sys);

    // The installed action context is tagged with the SUMMARY kind and the description "Summary
    // tab".
    ComponentContextFactory.install(this, new ActionInfo(ActionKind.SUMMARY, TITLE + " tab"));
  }

  /**
   * Puts the button in the first cell of a two-column grid and fills the second cell with glue.
   */
  @NotNull private static JPanel buildButtonPanel(@NotNull ActionButton button) {
    final GridBuilder gb = new GridBuilder(2);
    gb.add(button);
    gb.addGlue();
    return gb.getPanel();
  }

  /**
   * Returns the numeric value of the record's absolute-value counter. The definition is ignored.
   */
  private static double absoluteValue(CounterDefinitionRecordProto _def, CounterRecordProto record) {
    return CounterFunctions.getNumericValue(record.getAbsoluteValueCounter());
  }

  /**
   * This has the same body and result as absoluteValue. Only the rows that use it differ.
   */
  private static double absoluteCounterValue(CounterDefinitionRecordProto _def, CounterRecordProto record) {
    return CounterFunctions.getNumericValue(record.getAbsoluteValueCounter());
  }

  /**
   * Strips a leading "v" from the CLR version and picks a name from it. A non-Core runtime with
   * "v4.0.30319" gives ".NET Framework 4.0.30319". Core "3.1.2" gives ".NET Core 3.1.2", and Core
   * "6.0.1" gives ".NET 6.0.1".
   */
  private static String dotNetRuntimeName(ProfilingContext ctx) {
    var meta = (PropertyTableProto)ctx.getCpuSamples().getMeta();
    var version = StringUtils.removePrefix(meta.getClrVersion(), "v");
    if (!meta.getIsDotnetCore()) return ".NET Framework " + version;
    // Only Core versions starting with "2." or "3." keep the "Core" wording. Any other Core
    // version is named plain ".NET".
    if (!version.startsWith("2.") && !version.startsWith("3.")) {
      return ".NET " + version;
    }
    return ".NET Core " + version;
  }
}

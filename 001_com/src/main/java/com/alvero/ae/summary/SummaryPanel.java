package com.alvero.ae.summary;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.statistics.ObfuscatorSettingsPanel;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ui.chart.format.CountFormat;
import com.alvero.ui.chart.format.DurationFormat;
import com.alvero.ui.chart.format.ByteFormat;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.CopyTextPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SnapshotAnnotationPanel;
import com.alvero.ui.FormPanel;
import com.alvero.ui.ExpandableTextPanel;
import com.alvero.ui.WrappedText;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.ui.context.ActionContexts;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.Dialogs;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.allocation.StorageFormat;
import com.alvero.annotations.NotNull;

import io.reactivex.rxjava3.core.Observable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Map;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SummaryPanel extends JPanel {

  public static final String SUMMARY_TITLE = "Summary";

  @NotNull
  private final Database snapshot;

  public SummaryPanel(@NotNull ServiceComponent parentSession, @NotNull Database snapshot,
      @NotNull Observable<ProfilingSession> sessionStream) {
    super(new GridBagLayout());

    ActionDispatcher.install(this);

    JPanel panel = new JPanel(new GridBagLayout());
    TitledScrollPane scrollPane = new TitledScrollPane(panel);
    scrollPane.labelVisible = true;
    // The scroll pane is the only child of this panel and has both weights at 1.0 with Fill.BOTH,
    // so it fills the whole tab; all sections go into the inner panel.
    add(scrollPane, new GridConstraints(0, 0, 1, 1, (double) 1, (double) 1, Anchor.CENTER, Fill.BOTH));

    this.snapshot = snapshot;

    // A header is taken only when no live controller is attached. For a live session, or when
    // getHeader yields null, the Optional is empty and the later checks treat the source as
    // header-less.
    Optional<SnapshotInfo> header = Optional.ofNullable(snapshot.getLiveController() == null ? snapshot.getHeader() : null);

    int hgap = 10;
    int vgap = 10;

    // column is the first GridConstraints argument for runtime (still 0), heap (0, then it becomes
    // 1), non-heap (1, then it becomes 2) and the garbage collector (2, with no increment).
    int column = 0;

    // HPROF and PHD snapshots get the shorter title; all other sources include "Agent".
    FormPanel runtimeSection = new FormPanel(
        snapshot.isHprof() || snapshot.isPhd() ? "Runtime" : "Runtime & Agent");


    // FunctionValueItem rows carry a name for their view-entire-text button, while FunctionLabel
    // rows are plain labels.
    runtimeSection.addRow("Java Virtual Machine:", new FunctionValueItem("Java Virtual Machine", sessionStream,
        session -> session.getProperties().getJavaVm()));

    runtimeSection.addRow("Vendor:", new FunctionLabel(sessionStream,
        session -> TimeLabels.orNA(session.getProperties().getProperty(SystemProperties.VENDOR))));

    // A negative pid counts as unknown and gives orNA(null); 0 and above are printed as they are,
    // so 4242 becomes "4242".
    runtimeSection.addRow("PID:", new FunctionLabel(sessionStream, session -> {
      int pid = session.getProperties().getMeta().getPid();
      return TimeLabels.orNA(pid >= 0 ? Integer.toString(pid) : null);
    }));

    // Only a positive start time is formatted as a date; 0 or a negative value falls back to
    // orNA(null).
    runtimeSection.addRow("Start time:", new FunctionLabel(sessionStream, session -> {
      long t = session.getProperties().getMeta().getVmStartTimeMs();
      return t > 0 ? TimeLabels.formatDate(t) : TimeLabels.orNA(null);
    }));

    // The uptime is in nanoseconds: a value of 1500000000 goes to formatNanos, while 0 falls back
    // to orNA(null).
    runtimeSection.addRow("Uptime:", new FunctionLabel(sessionStream, session -> {
      long duration = session.getUptimeNs();
      return duration > 0 ? DurationFormat.instance.formatNanos(duration) : TimeLabels.orNA(null);
    }));

    // CPU time is the latest absolute value of the process CPU counter, passed through
    // AxisFactory.counterValue and shown as a duration; a session that lacks the counter shows
    // formatLong(-1).
    runtimeSection.addRow("CPU time:", new CounterValueLabel(sessionStream,
        "alvero.cpu.process.total.ns",
        (definition, record) -> AxisFactory.counterValue(record.getAbsoluteValueCounter()),
        DurationFormat.instance));

    runtimeSection.addRow("Command line:", new FunctionValueItem("Command Line", sessionStream,
        session -> TimeLabels.orNA(session.getProperties().getCommandLine())));

    runtimeSection.addRow("Working directory:", new FunctionValueItem("Working Directory", sessionStream,
        session -> TimeLabels.orNA(session.getProperties().getWorkingDirectory())));

    // The anonymous subclass turns canWrap off, so the environment variables sit only behind the
    // button and are not shown inline.
    runtimeSection.addRow("Environment:", new FunctionValueItem("Environment Variables", sessionStream,
        session -> TimeLabels.orNA(session.getProperties().getEnvironment())) {
      @Override
      protected boolean canWrap() {
        return false;
      }
    });

    runtimeSection.addRow("VM options:", new FunctionValueItem("VM Options", sessionStream,
        session -> TimeLabels.orNA(session.getProperties().getVmOptions())));

    // Class path, boot class path and library path use the PATH split mode of CopyTextPanel; the
    // other value rows keep the default mode.
    runtimeSection.addRow("Class path:", new FunctionValueItem("Class Path", sessionStream,
            session -> TimeLabels.orNA(session.getProperties().getProperty(SystemProperties.CLASS_PATH)))
        .withSplitMode(CopyTextPanel.SplitMode.PATH));

    runtimeSection.addRow("Boot class path:", new FunctionValueItem("Boot Class Path", sessionStream,
            session -> TimeLabels.orNA(session.getProperties().getBootClassPath()))
        .withSplitMode(CopyTextPanel.SplitMode.PATH));

    runtimeSection.addRow("Library path:", new FunctionValueItem("Library Path", sessionStream,
            session -> TimeLabels.orNA(session.getProperties().getProperty(SystemProperties.LIBRARY_PATH)))
        .withSplitMode(CopyTextPanel.SplitMode.PATH));

    // Each property becomes key=value and the list is sorted ignoring case, so {b=1, A=2} gives
    // A=2 then b=1 before Strings.join. canWrap is off here, as it is for the environment row.
    runtimeSection.addRow("System properties:", new FunctionValueItem("System Properties", sessionStream, session -> {
      Map<String, Object> sysProps = session.getProperties().getSystemProperties();
      String[] stringArray =
          sysProps.entrySet().stream()
              .map(entry -> entry.getKey() + "=" + Strings.valueToString(entry.getValue()))
              .sorted(String::compareToIgnoreCase)
              .toArray(String[]::new);
      return TimeLabels.orNA(Strings.join(stringArray));
    }) {
      @Override
      protected boolean canWrap() {
        return false;
      }
    });

    // The agent version is shown without an orNA fallback, so whatever getAgentFullName returns is
    // displayed as it is.
    runtimeSection.addRow("Agent version:", new FunctionLabel(sessionStream, session ->
        session.getProperties().getMeta().getAgentFullName()));

    // Agent log row appears for live sessions, header-less snapshots and the AlveRo HPROF format
    // only.
    if (header.isEmpty() || header.orElseThrow().storageFormat == StorageFormat.HPROF_ALVERO) {
      runtimeSection.addRow("Agent log:", new FunctionValueItem("Agent Log", sessionStream,
          session -> TimeLabels.orNA(session.getProperties().getLogFilePath())));
    }

    panel.add(runtimeSection, new GridConstraints(column, 0, 3, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(10, 10, 3, 10)));

    FormPanel heapSection = new FormPanel("Heap Memory");

    // Each memory row is a separate CounterValueLabel on the same counter, and each one resolves
    // and caches the index on its own. Used and Committed come from the latest sample; Limit comes
    // from the max size of the counter definition's memory pool.
    heapSection.addRow("Used:", new CounterValueLabel(sessionStream, "alvero.memory.heap.total",
        (definition, record) -> record.getMemoryPoolCounter().getUsed(), ByteFormat.instance));

    heapSection.addRow("Committed:", new CounterValueLabel(sessionStream, "alvero.memory.heap.total",
        (definition, record) -> record.getMemoryPoolCounter().getCommitted(), ByteFormat.instance));

    heapSection.addRow("Limit:", new CounterValueLabel(sessionStream, "alvero.memory.heap.total",
        (definition, record) -> definition.getMemoryPool().getMaxSize(), ByteFormat.instance));

    panel.add(heapSection, new GridConstraints(column++, 1, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(10, 10, 3, 10)));


    FormPanel nonHeapSection = new FormPanel("Non-Heap Memory");

    nonHeapSection.addRow("Used:", new CounterValueLabel(sessionStream, "alvero.memory.non.heap.total",
        (definition, record) -> record.getMemoryPoolCounter().getUsed(), ByteFormat.instance));

    nonHeapSection.addRow("Committed:", new CounterValueLabel(sessionStream, "alvero.memory.non.heap.total",
        (definition, record) -> record.getMemoryPoolCounter().getCommitted(), ByteFormat.instance));

    nonHeapSection.addRow("Limit:", new CounterValueLabel(sessionStream, "alvero.memory.non.heap.total",
        (definition, record) -> definition.getMemoryPool().getMaxSize(), ByteFormat.instance));

    panel.add(nonHeapSection, new GridConstraints(column++, 1, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(10, 10, 3, 10)));


    FormPanel gcSection = new FormPanel("Garbage Collector");

    gcSection.addRow("Name:", new FunctionLabel(sessionStream,
        session -> TimeLabels.orNA(session.getProperties().getGcName())));

    // Without a header, the newer call-counter layout for "alvero.gc.total" is used.
    boolean oldFormat =
        header.map(info -> info.storageFormat == StorageFormat.HPROF_VANILLA || info.isBeforeVersion94()).orElse(false);

    // Vanilla HPROF and pre-94 headers read two separate absolute counters, one for the count and
    // one for nanoseconds. All other sources read a single call counter that supplies both the
    // count and the summed duration.
    if (oldFormat) {
      gcSection.addRow("Collections:", new CounterValueLabel(sessionStream, "alvero.gc.total.count",
          (definition, record) -> AxisFactory.counterValue(record.getAbsoluteValueCounter()),
          CountFormat.instance));
      gcSection.addRow("Time:", new CounterValueLabel(sessionStream, "alvero.gc.total.ns",
          (definition, record) -> AxisFactory.counterValue(record.getAbsoluteValueCounter()),
          DurationFormat.instance));
    } else {
      gcSection.addRow("Collections:", new CounterValueLabel(sessionStream, "alvero.gc.total",
          (definition, record) -> record.getCallCounter().getCount(), CountFormat.instance));
      gcSection.addRow("Time:", new CounterValueLabel(sessionStream, "alvero.gc.total",
          (definition, record) -> AxisFactory.counterValue(record.getCallCounter().getSumDuration()),
          DurationFormat.instance));
    }

    panel.add(gcSection, new GridConstraints(column, 1, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(10, 10, 3, 10)));

    FormPanel classesSection = new FormPanel("Classes");

    classesSection.addRow("Currently loaded:", new CounterValueLabel(sessionStream, "alvero.classes.loaded.count",
        (definition, record) -> AxisFactory.counterValue(record.getAbsoluteValueCounter()), CountFormat.instance));

    classesSection.addRow("Currently unloaded:", new CounterValueLabel(sessionStream, "alvero.classes.unloaded.count",
        (definition, record) -> AxisFactory.counterValue(record.getAbsoluteValueCounter()), CountFormat.instance));

    // Classes, threads and system take first arguments 0, 1 and 2 with second argument 2, below
    // heap, non-heap and the garbage collector at 0, 1 and 2 with second argument 1; system has 2
    // as its third argument.
    panel.add(classesSection, new GridConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(10, 10, 3, 10)));

    FormPanel threadsSection = new FormPanel("Threads");

    threadsSection.addRow("Currently live:", new CounterValueLabel(sessionStream, "alvero.threads.live.total.count",
        (definition, record) -> AxisFactory.counterValue(record.getAbsoluteValueCounter()), CountFormat.instance));

    threadsSection.addRow("Currently live daemons:",
        new CounterValueLabel(sessionStream, "alvero.threads.live.daemon.count",
            (definition, record) -> AxisFactory.counterValue(record.getAbsoluteValueCounter()), CountFormat.instance));

    threadsSection.addRow("Total started:", new CounterValueLabel(sessionStream, "alvero.threads.started.count",
        (definition, record) -> AxisFactory.counterValue(record.getAbsoluteValueCounter()), CountFormat.instance));

    panel.add(threadsSection, new GridConstraints(1, 2, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(10, 10, 3, 10)));


    FormPanel systemSection = new FormPanel("System");

    // For JFR recordings the OS text is read once from the snapshot state when the panel is built,
    // so it does not follow later sessions; other sources show the OS name and version as separate
    // live rows.
    if (snapshot.isJfr()) {
      ExpandableTextPanel value = new ExpandableTextPanel("Operating System");
      value.setValue(TimeLabels.orNA(snapshot.getState().getProperties().getOperatingSystem()));
      systemSection.addRow("Operating system:", value);
    } else {
      systemSection.addRow("OS name:", new FunctionLabel(sessionStream,
          session -> TimeLabels.orNA(session.getProperties().getOsName())));

      systemSection.addRow("OS version:", new FunctionLabel(sessionStream,
          session -> TimeLabels.orNA(session.getProperties().getOsVersion())));

      // A platform that is not blank is appended in parentheses, so arch "x" with platform "p"
      // gives "x (p)"; a blank platform leaves only the arch text or the orNA text.
      systemSection.addRow("Architecture:", new FunctionLabel(sessionStream, session -> {
        String value = TimeLabels.orNA(session.getProperties().getOsArch());
        String platform = snapshot.getPlatform();
        return Strings.isBlank(platform) ? value : value + " (" + platform + ")";
      }));
    }

    // The processor count is shown for every source kind and formatted as a count, with no orNA
    // fallback.
    systemSection.addRow("Processors:", new FunctionLabel(sessionStream,
        session -> CountFormat.instance.format(session.getProperties().getCpuCount())));

    panel.add(systemSection, new GridConstraints(2, 2, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH, new Insets(10, 10, 3, 10)));

    FormPanel deobfSection = new FormPanel("Automatic Deobfuscator");
    panel.add(deobfSection, new GridConstraints(0, 3, 1, 1, 0.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(10, 10, 3, 10)));

    deobfSection.addComponent(new WrappedText(
        "If profiled application was obfuscated, the profiler\ncan automatically restore original names of classes,\nmethods and fields."));

    deobfSection.addComponent(createButtonPanel(new ActionButton("Configure deobfuscator...", e -> {
      new ObfuscatorSettingsPanel(parentSession, snapshot).show("Deobfuscator");
    })));

    // The annotation section exists only for snapshots backed by a file. Whether that file can
    // hold an annotation is checked on each click, and an unsupported file gets an information
    // message instead of the editor.
    if (snapshot.getFile() != null) {
      FormPanel annotationSection = new FormPanel("Snapshot Annotation");
      panel.add(annotationSection, new GridConstraints(1, 3, 1, 1, 0.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(10, 10, 3, 10)));

      annotationSection.addComponent(new WrappedText(
          "Snapshot can be annotated with free-form text\ndescription stored directly in the snapshot file"));

      annotationSection.addComponent(createButtonPanel(new ActionButton("View/edit snapshot annotation...", e -> {
        File file = snapshot.requireFile();
        if (!SnapshotAnnotations.isAnnotatable(file)) {
          Dialogs.showInformationMessage(SnapshotAnnotations.unsupportedMessage(file));
          return;
        }
        new SnapshotAnnotationPanel(parentSession.getFileAnnotations(), file).annotate();
      })));
    }

    // takes the remaining vertical space so the sections stay at the top
    JLabel pusher = new JLabel();
    panel.add(pusher, new GridConstraints(0, 10, 1, 1,
        0.0, 1.0, Anchor.EAST, Fill.NONE, new Insets(10, 0, 0, 0)));

    // FormPanel.align is called on groups that share the same first grid argument: runtime, heap
    // and classes at 0, non-heap and threads at 1, and the garbage collector and system at 2.
    FormPanel.align(runtimeSection, heapSection, classesSection);
    FormPanel.align(nonHeapSection, threadsSection);

    FormPanel.align(gcSection, systemSection);

    ActionContexts.post(this, new MessageItem(ActionResources.SUMMARY_TAB, "Summary tab"));
  }

  @NotNull
  private static JPanel createButtonPanel(@NotNull ActionButton button) {
    GridBuilder builder = new GridBuilder(2);
    builder.add(button);
    builder.finish();
    return builder.toPanel();
  }
}

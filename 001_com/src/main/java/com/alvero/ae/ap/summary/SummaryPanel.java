/*
 * Builds the Summary tab as a scrollable grid of InfoSection blocks. Most rows are
 * ObservableTextLabel, ObservableInfoRow or CounterLabel instances, all subscribed to the same
 * ClassSet observable, so they re-render on each emission. Descriptive rows map ClassSet
 * properties to strings through lambdas. Counter rows name a counter and pair an extractor with a
 * formatter. Some choices are fixed at construction: the runtime section title, whether the agent
 * log row and the annotation section appear, and the JFR operating-system row. Sections are placed
 * with GridConstraints, and sections that share a first grid coordinate get their labels aligned
 * at the end.
 */
package com.alvero.ae.ap.summary;

import com.alvero.annotations.NotNull;
import com.alvero.laf.PanelStyler;
import com.alvero.ui.common.Formats;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.IconText;
import com.alvero.ui.ActionButton;
import com.alvero.ui.InfoRow;
import com.alvero.ui.AnnotationPanel;
import com.alvero.ui.TextNote;
import com.alvero.ui.InfoSection;
import com.alvero.ui.Anchor;
import com.alvero.ui.context.Bindings;
import com.alvero.ui.counters.CounterValues;
import com.alvero.ui.text.formatters.CountFormatters;
import com.alvero.ui.text.formatters.DurationFormatters;
import com.alvero.ui.text.formatters.MemoryFormatters;
import com.alvero.ui.common.ConfigureDialog;
import com.alvero.ui.scroll.ScrollContainer;
import com.alvero.util.ConfigKey;
import com.alvero.util.NumberParser;
import com.alvero.util.Dialogs;
import com.alvero.app.Session;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.ClassSet;
import com.alvero.appcontext.DumpFormat;
import com.alvero.snapshot.SnapshotReader;
import com.alvero.graph.SnapshotFiles;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.PropertyTableProto;

import io.reactivex.rxjava3.core.Observable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SummaryPanel extends JPanel {
  public static final String SUMMARY_TITLE = "Summary";
  /**
   * Kept so that the architecture lambda and the JFR row can read the snapshot's platform and
   * state after construction.
   */
  @NotNull
  private final DatabaseTable snapshot;


  /**
   * Like most property helpers here, this wraps the value in Formats.valueOrNone, so a missing
   * property shows the placeholder.
   */
  private static String getVmName(ClassSet snapshotState) {
    return Formats.valueOrNone(snapshotState.getProperties().getVmName());
  }

  private static String getAgentPath(ClassSet snapshotState) {
    return Formats.valueOrNone(snapshotState.getProperties().getValue(ConfigKey.AGENT_PATH));
  }

  /**
   * Returns the platform name as is, without the valueOrNone wrapping that the neighbouring
   * helpers apply.
   */
  private static String getPlatform(ClassSet snapshotState) {
    return snapshotState.getProperties().getPlatformName();
  }

  private static String getVmVersion(ClassSet snapshotState) {
    return Formats.valueOrNone(snapshotState.getProperties().getVmVersion());
  }

  private static String getJavaHome(ClassSet snapshotState) {
    return Formats.valueOrNone(snapshotState.getProperties().getValue(ConfigKey.JAVA_HOME));
  }

  private static String getJvmOptions(ClassSet snapshotState) {
    return Formats.valueOrNone(snapshotState.getProperties().getValue(ConfigKey.JVM_OPTIONS));
  }

  private static String getRuntimePath(ClassSet snapshotState) {
    return Formats.valueOrNone(snapshotState.getProperties().getRuntimePath());
  }

  /**
   * True for the plain HPROF format, or for any reader marked third-party whatever its format.
   */
  private static Boolean isVanillaHprof(SnapshotReader snapshotReader) {
    return snapshotReader.format == DumpFormat.HPROF_VANILLA || snapshotReader.isThirdParty();
  }

  public SummaryPanel(@NotNull Session session, @NotNull DatabaseTable snapshot, @NotNull Observable<ClassSet> snapshotObservable) {
    super(new GridBagLayout());
    PanelStyler.apply(this);
    JPanel contentPane = new JPanel(new GridBagLayout());
    ScrollContainer scrollBody = new ScrollContainer(contentPane);
    scrollBody.fitToWidth = true;
    // The scroll container is this panel's only child and has both weights at 1.0 and Fill.BOTH,
    // so it takes all the space. Every section goes into contentPane.
    this.add(scrollBody, new GridConstraints(0, 0, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));
    this.snapshot = snapshot;
    // Starts empty. A reader is looked up only when the snapshot has no source, and ofNullable
    // keeps the Optional empty if getReader returns null as well.
    Optional<SnapshotReader> maybeReader = Optional.ofNullable((SnapshotReader) null);
    if (this.snapshot.getSource() == null) {
      maybeReader = Optional.ofNullable(this.snapshot.getReader());
    }

    int yPos = 0;
    // Shared by every section. Only the bottom filler uses its own insets.
    Insets insets = new Insets(10, 10, 3, 10);

    // Only snapshots that are neither HPROF nor external get the longer "Runtime & Agent" title.
    // The rows below are added either way.
    boolean isYkSnapshot = !snapshot.isHprof() && !snapshot.isExternal();
    InfoSection agentInfo = new InfoSection(isYkSnapshot ? "Runtime & Agent" : "Runtime");
    agentInfo.addRow("CLR:", new ObservableTextLabel(snapshotObservable, (ss) -> {
      // The properties proto is cast to PropertyTableProto, so the emitted state must carry that
      // proto type. The PID, start time and agent version rows cast it the same way.
      PropertyTableProto runtime = (PropertyTableProto) ss.getProperties().getProto();
      // For example, a Framework runtime with version 4.8 shows ".NET Framework v4.8". A Core
      // runtime with 3.1 shows ".NET Core v3.1", and one with 6.0 shows ".NET v6.0".
      String versionString = NumberParser.ensurePrefix(runtime.getClrVersion(), "v");
      if (!runtime.getIsDotnetCore()) {
        return ".NET Framework " + versionString;
      } else {
        // These tests compare against "v2." and "v3." after the prefix has been added.
        return !versionString.startsWith("v2.") && !versionString.startsWith("v3.")
            ? ".NET " + versionString
            : ".NET Core " + versionString;
      }
    }));
    agentInfo.addRow("PID:", new ObservableTextLabel(snapshotObservable, (ss) -> {
      int pid = ((PropertyTableProto) ss.getProperties().getProto()).getPid();
      // A negative pid shows the placeholder. Zero and higher are shown as plain numbers.
      return Formats.valueOrNone(pid >= 0 ? Integer.toString(pid) : null);
    }));

    agentInfo.addRow("Start time:", new ObservableTextLabel(snapshotObservable, (ss) -> {
      long vmStartTime = ((PropertyTableProto) ss.getProperties().getProto()).getVmStartTimeMs();
      // A start time of zero or less counts as unknown and shows the placeholder instead of a
      // formatted timestamp.
      return vmStartTime > 0L ? Formats.formatTimestamp(vmStartTime) : Formats.valueOrNone(null);
    }));
    agentInfo.addRow("Uptime:", new ObservableTextLabel(snapshotObservable, (ss) -> {
      long uptimeNs = ss.getUptimeNs();
      // Same rule as the start time. The value goes to formatNanos, which reads it as nanoseconds.
      return uptimeNs > 0L ? DurationFormatters.DURATION.formatNanos(uptimeNs) : Formats.valueOrNone(null);
    }));
    agentInfo.addRow("CPU time:", new CounterLabel(snapshotObservable, "alvero.cpu.process.total.ns", (ignored, counter) -> {
      return CounterValues.toDouble(counter.getAbsoluteValueCounter());
    }, DurationFormatters.DURATION));


    // ObservableInfoRow is used for the free-text values (command line, working directory,
    // environment and agent log), and the caption is passed to the row itself. Single values use
    // ObservableTextLabel.
    InfoRow cmdLineRow = new ObservableInfoRow("Command Line", snapshotObservable, (ss) -> {
      return Formats.valueOrNone(ss.getProperties().getCommandLine());
    });
    agentInfo.addRow("Command line:", cmdLineRow);

    InfoRow workingDirRow = new ObservableInfoRow("Working Directory", snapshotObservable, (ss) -> {
      return Formats.valueOrNone(ss.getProperties().getWorkingDirectory());
    });
    agentInfo.addRow("Working directory:", workingDirRow);

    InfoRow envRow = new ObservableInfoRow("Environment Variables", snapshotObservable, (ss) -> {
      return Formats.valueOrNone(ss.getProperties().getEnvironment());
    }) {
      @Override
      protected boolean isExpandable() {
        return false;
      }
    };
    agentInfo.addRow("Environment:", envRow);

    agentInfo.addRow("Agent version:", new ObservableTextLabel(snapshotObservable, (ss) -> {
      // Not wrapped in valueOrNone, so whatever getAgentFullName returns is shown directly.
      return ((PropertyTableProto) ss.getProperties().getProto()).getAgentFullName();
    }));
    // The agent log row is shown when no reader is available, or when the reader format is the
    // AlveRo HPROF format.
    if (maybeReader.isEmpty() || maybeReader.get().format == DumpFormat.HPROF_ALVERO) {
      InfoRow agentLogRow = new ObservableInfoRow("Agent Log", snapshotObservable, (ss) -> {
        return Formats.valueOrNone(ss.getProperties().getLogFilePath());
      });
      agentInfo.addRow("Agent log:", agentLogRow);
    }
    // Placed at (0, 0) with a span of 3 in the third argument, ahead of the three sections placed
    // at second coordinate 1.
    contentPane.add(agentInfo, new GridConstraints(0, yPos, 3, 1, 1.0D, 0.0D, Anchor.NORTH, Fill.BOTH, insets));
    // yPos becomes 1. Every later section is placed relative to it, so changing this value shifts
    // all of them.
    ++yPos;
    // Post-incremented once per section, so heap gets first coordinate 0, process memory 1 and
    // garbage collector 2, all at second coordinate 1.
    int heapYPos = 0;
    InfoSection heapSection = new InfoSection("CLR Heap Memory");
    heapSection.addRow("Used:", new CounterLabel(snapshotObservable, "alvero.ynp.memory.heap.total", (ignored, counter) -> {
      return CounterValues.toDouble(counter.getAbsoluteValueCounter());
    }, MemoryFormatters.MEMORY));
    contentPane.add(heapSection, new GridConstraints(heapYPos++, yPos, 1, 1, 1.0D, 0.0D, Anchor.NORTH, Fill.BOTH, insets));
    InfoSection memSection = new InfoSection("Process Memory");
    memSection.addRow("Used:", new CounterLabel(snapshotObservable, "alvero.ynp.memory.process.total", (ignored, counter) -> {
      return CounterValues.toDouble(counter.getAbsoluteValueCounter());
    }, MemoryFormatters.MEMORY));
    contentPane.add(memSection, new GridConstraints(heapYPos++, yPos, 1, 1, 1.0D, 0.0D, Anchor.NORTH, Fill.BOTH, insets));
    InfoSection gcSection = new InfoSection("Garbage Collector");
    // Fixed to true, so the GC rows read separate count and nanosecond absolute counters. The
    // other branch takes both values from the call counter of one counter: count for collections,
    // summed duration for time.
    boolean useTimeCounters = true;
    if (useTimeCounters) {
      gcSection.addRow("Collections:", new CounterLabel(snapshotObservable, "alvero.gc.total.count", (ignored, counter) -> {
        return CounterValues.toDouble(counter.getAbsoluteValueCounter());
      }, CountFormatters.COUNT));
      gcSection.addRow("Time:", new CounterLabel(snapshotObservable, "alvero.gc.total.ns", (ignored, counter) -> {
        return CounterValues.toDouble(counter.getAbsoluteValueCounter());
      }, DurationFormatters.DURATION));
    } else {
      gcSection.addRow("Collections:", new CounterLabel(snapshotObservable, "alvero.gc.total", (ignored, counter) -> {
        return counter.getCallCounter().getCount();
      }, CountFormatters.COUNT));
      gcSection.addRow("Time:", new CounterLabel(snapshotObservable, "alvero.gc.total", (ignored, counter) -> {
        return CounterValues.toDouble(counter.getCallCounter().getSumDuration());
      }, DurationFormatters.DURATION));
    }

    contentPane.add(gcSection, new GridConstraints(heapYPos++, yPos, 1, 1, 1.0D, 0.0D, Anchor.NORTH, Fill.BOTH, insets));
    InfoSection typesSection = new InfoSection("Classes");
    typesSection.addRow("Currently loaded:", new CounterLabel(snapshotObservable, "alvero.classes.loaded.count", (ignored, counter) -> {
      return CounterValues.toDouble(counter.getAbsoluteValueCounter());
    }, CountFormatters.COUNT));
    typesSection.addRow("Currently unloaded:", new CounterLabel(snapshotObservable, "alvero.classes.unloaded.count", (ignored, counter) -> {
      return CounterValues.toDouble(counter.getAbsoluteValueCounter());
    }, CountFormatters.COUNT));
    // yPos - 1 is 0, so Classes lands at (0, 2). Threads follows at (1, 2) and System at (2, 2).
    contentPane.add(typesSection, new GridConstraints(yPos - 1, 2, 1, 1, 1.0D, 0.0D, Anchor.NORTH, Fill.BOTH, insets));
    InfoSection threadsSection = new InfoSection("Threads");
    threadsSection.addRow("Currently live:", new CounterLabel(snapshotObservable, "alvero.threads.live.total.count", (ignored, counter) -> {
      return CounterValues.toDouble(counter.getAbsoluteValueCounter());
    }, CountFormatters.COUNT));
    threadsSection.addRow("Total started:", new CounterLabel(snapshotObservable, "alvero.threads.started.count", (ignored, counter) -> {
      return CounterValues.toDouble(counter.getAbsoluteValueCounter());
    }, CountFormatters.COUNT));
    contentPane.add(threadsSection, new GridConstraints(yPos, 2, 1, 1, 1.0D, 0.0D, Anchor.NORTH, Fill.BOTH, insets));
    InfoSection systemSection = new InfoSection("System");
    // JFR snapshots get a single operating-system row, read once from the snapshot's state, so it
    // does not follow later emissions. Other snapshots get three rows that update on each
    // emission.
    if (this.snapshot.isJfr()) {
      InfoRow osRow = new InfoRow("Operating System");
      osRow.setValueText(Formats.valueOrNone(this.snapshot.getState().getProperties().getOperatingSystem()));
      systemSection.addRow("Operating system:", osRow);
    } else {
      systemSection.addRow("OS name:", new ObservableTextLabel(snapshotObservable, (ss) -> {
        return Formats.valueOrNone(ss.getProperties().getOsName());
      }));
      systemSection.addRow("OS version:", new ObservableTextLabel(snapshotObservable, (ss) -> {
        return Formats.valueOrNone(ss.getProperties().getOsVersion());
      }));
      systemSection.addRow("Architecture:", new ObservableTextLabel(snapshotObservable, (ss) -> {
        final String arch = Formats.valueOrNone(ss.getProperties().getOsArch());
        final String platform = this.snapshot.getPlatform();
        // The platform comes from the stored snapshot, not from the emitted state. When it is not
        // blank it is appended in parentheses as "arch (platform)"; otherwise only the
        // architecture is shown.
        return NumberParser.isBlank(platform) ? arch : arch + " (" + platform + ")";
      }));
    }
    systemSection.addRow("Processors:", new ObservableTextLabel(snapshotObservable, (ss) -> {
      // Formatted with the same count formatter as the counter rows, with no valueOrNone wrapping.
      return CountFormatters.COUNT.format(ss.getProperties().getCpuCount());
    }));

    // At (2, 2), with a third argument of 2 where the other sections use 1. It also anchors CENTER
    // instead of NORTH.
    contentPane.add(systemSection, new GridConstraints(yPos + 1, 2, 2, 1, 1.0D, 0.0D, Anchor.CENTER, Fill.BOTH, insets));

    InfoSection jvmSection = new InfoSection("Automatic Deobfuscator");
    // Placed at (0, 3), opening the bottom group. Both its weights are 0, unlike the sections
    // above.
    contentPane.add(jvmSection, new GridConstraints(0, yPos + 2, 1, 1, 0.0D, 0.0D, Anchor.NORTH, Fill.BOTH, insets));

    jvmSection.add(new TextNote("If profiled application was obfuscated, the profiler\n" + "can automatically restore original names of classes,\n" + "methods and fields."));

    // Each click opens a new ConfigureDialog for this session and snapshot on its named page.
    JPanel jvmPane = createButtonPanel(new ActionButton("Configure deobfuscator...", (e) -> {
      (new ConfigureDialog(session, snapshot)).show("Deobfuscator");
    }));
    jvmSection.add(jvmPane);

    var annotation = snapshot.getAnnotation();
    // The annotation section goes next to it at (1, 3), and only when the snapshot already has an
    // annotation. This check runs once, at construction.
    if (annotation != null) {
      InfoSection heapDumpSection = new InfoSection("Snapshot Annotation");
      contentPane.add(heapDumpSection, new GridConstraints(1, yPos + 2, 1, 1, 0.0D, 0.0D, Anchor.NORTH, Fill.BOTH, insets));

      heapDumpSection.add(new TextNote("Snapshot can be annotated with free-form text\n" + "description stored directly in the snapshot file"));
      JPanel buttons = createButtonPanel(new ActionButton("View/edit snapshot annotation...", (e) -> {
        File snapshotFile = snapshot.getSnapshotFile();
        // Accessibility is checked on every click. A file that has become unreachable since
        // construction brings up an error dialog instead of the annotation panel.
        if (!SnapshotFiles.isAccessible(snapshotFile)) {
          Dialogs.showError(SnapshotFiles.getAccessError(snapshotFile));
        } else {
          AnnotationPanel annotationPanel = new AnnotationPanel(session.getMainFrame(), snapshotFile);
          annotationPanel.annotate();
        }

      }));
      heapDumpSection.add(buttons);
    }


    // An empty filler at second coordinate 10, beyond every section. It is the only contentPane
    // child with a non-zero second weight, so it takes the leftover space and keeps the sections
    // packed together.
    contentPane.add((new JLabel()), (new GridConstraints(0, 10, 1, 1, 0.0D, 1.0D, Anchor.EAST, Fill.NONE, new Insets(10, 0, 0, 0))));
    // Each group is the set of sections that share a first coordinate: 0 for runtime, heap and
    // classes; 1 for process memory and threads; 2 for GC and system. The two bottom sections are
    // left out.
    InfoSection.alignLabels(agentInfo, heapSection, typesSection);
    InfoSection.alignLabels(memSection, threadsSection);
    InfoSection.alignLabels(gcSection, systemSection);

    // Registers the tab's icon and text for this panel.
    Bindings.register(this, new IconText(MenuIcons.SUMMARY, "Summary tab"));
  }

  @NotNull
  private static JPanel createButtonPanel(@NotNull ActionButton button) {
    // Adds the single button, then calls layout() before returning the built panel.
    final GridBuilder builder = new GridBuilder(2);
    builder.add(button);
    builder.layout();
    return builder.getPanel();
  }

  /**
   * Has the ValueExtractor shape: it ignores the definition and returns the record's absolute
   * value as a double.
   */
  private static double absoluteValue(CounterDefinitionRecordProto ignored, CounterRecordProto counter) {
    return CounterValues.toDouble(counter.getAbsoluteValueCounter());
  }


  /**
   * Reads the maximum from the definition, so it is fixed for each counter. The committed and used
   * helpers read from each record instead.
   */
  private static double poolMaxSize(CounterDefinitionRecordProto definition, CounterRecordProto counter) {
    return definition.getMemoryPool().getMaxSize();
  }

  private static double poolCommitted(CounterDefinitionRecordProto ignored, CounterRecordProto counter) {
    return counter.getMemoryPoolCounter().getCommitted();
  }

  private static double poolUsed(CounterDefinitionRecordProto ignored, CounterRecordProto counter) {
    return counter.getMemoryPoolCounter().getUsed();
  }

  private static double poolMaxBytes(CounterDefinitionRecordProto definition, CounterRecordProto counter) {
    return definition.getMemoryPool().getMaxSize();
  }

  private static double poolCommittedBytes(CounterDefinitionRecordProto ignored, CounterRecordProto counter) {
    return counter.getMemoryPoolCounter().getCommitted();
  }

  private static double poolUsedBytes(CounterDefinitionRecordProto ignored, CounterRecordProto counter) {
    return counter.getMemoryPoolCounter().getUsed();
  }

  /**
   * Renders each system property as key=value, passing values through NumberParser.formatValue. It
   * sorts the strings ignoring case ("b=1" before "C=2"), joins them and wraps the result in
   * valueOrNone.
   */
  private static String formatSystemProperties(ClassSet snapshot) {
    return Formats.valueOrNone(NumberParser.join(snapshot.getProperties().getSystemProperties().entrySet().stream().map((entry) -> {
      return (String)entry.getKey() + "=" + NumberParser.formatValue(entry.getValue());
    }).sorted(String::compareToIgnoreCase).toArray((i) -> {
      return new String[i];
    })));
  }

}

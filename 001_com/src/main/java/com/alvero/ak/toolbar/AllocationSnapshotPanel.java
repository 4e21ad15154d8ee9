/*
 * Provides the capture tab that takes a memory snapshot and opens it. The settings panel collects
 * the format choice, whether allocation profiling continues, and a target path. capture reads
 * those inputs, asks the agent to write the snapshot under a progress dialog, then opens the
 * result locally or remotely with the current filter. populate refreshes the continue checkbox
 * from agent state.
 */
package com.alvero.ak.toolbar;

import com.alvero.di.AppComponent2;
import com.alvero.reference.FilterSpec;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Directories;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpText;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

final class AllocationSnapshotPanel extends CaptureTab {

  public AllocationSnapshotPanel(final @NotNull CaptureContext context) {
    super(context);
    setTabIcon(getIcons().memorySnapshotIcon);
  }

  @Override
  public void capture(final @NotNull ActionContext ctx) {
    AllocationSnapshotSettings settings = (AllocationSnapshotSettings) getSettings();
    
    // Flags start at 1. Choosing HPROF adds bit 16, giving 17, while the default format leaves the
    // value at 1.
    long flags = 1;
    if (settings.hprofRadio.isSelected()) {
      flags |= 16; // hprof=true
    }

    boolean allocRadioSelected = settings.continueAllocationCheckBox.isSelected();
    final String pathS = settings.pathField.getPath();
    // The filter is read from the profiling clock before the task runs and is handed to the
    // opener.
    final FilterSpec filter = context.getConnection().getProfilingContext().getClock().getFilterSpec();
    // A final copy is needed because flags is reassigned above, so the lambda cannot capture it.
    final long capturedFlags = flags;
    String snapshotPath = new AgentTaskRunner(agent).runWithProgress((progress, runner) -> {
      progress.setTitle("Capturing Snapshot...");
      // Only a local agent gets the local snapshots directory. The last argument negates the
      // continue checkbox, so it is true when allocation profiling should not continue.
      return agent.captureMemorySnapshot(capturedFlags, agent.isLocal() ? Directories.getSnapshotsDir().getAbsolutePath() : "", pathS, !allocRadioSelected);
    });
    // A null path ends capture without opening anything.
    if (snapshotPath == null)
      return;

    var opener = new SnapshotOpener(context.appComponent, agent, filter);    
    // A local agent's path names a file on this machine and is opened directly; otherwise the path
    // string goes to openRemote.
    if (agent.isLocal()) 
      opener.open(new File(snapshotPath));
    else 
      opener.openRemote(snapshotPath);
  }


  public @NotNull AllocationSnapshotSettings newAllocationSettingsPanel() {
    return new AllocationSnapshotSettings(context);
  }

  
  @Override
  public @NotNull ControlPanel createSettings() {
    return newAllocationSettingsPanel();
  }



  /**
   * capture reaches this panel through getSettings and a cast, so it relies on createSettings
   * returning this type.
   */
  final static class AllocationSnapshotSettings extends ControlPanel {

    private final @NotNull JCheckBox continueAllocationCheckBox;
    private final @NotNull JRadioButton hprofRadio; 
    private final @NotNull PathField pathField;

    public AllocationSnapshotSettings(final @NotNull CaptureContext context) {
      super(context);
      
      final var b = new ReportBuilder();
      final var c = new TitledControl(getSession(), "Capture memory snapshot", b, ActionKind.MEMORY_SNAPSHOT);

      b.addText(
      "Memory snapshot represents the state of all objects in the Java heap.\n"
      + "\n"
      + "Capture the snapshot to find memory leaks or learn what objects " +
          "retain the memory.");
      b.addBreak();
      
      final var optionsPanel = new JPanel(new GridBagLayout());
      b.addComponent(optionsPanel);

      continueAllocationCheckBox = ComponentUtils.createCheckBox("Continue allocation profiling after capturing the snapshot");
      optionsPanel.add(continueAllocationCheckBox, new GridConstraints(0, 0, 1, 1, 0, 0, Position.NORTHWEST, Fill.NONE,
        new Insets(0, 0, 0, 10)));

      final var yktRadio = ComponentUtils.createRadioButton("Capture snapshot in AlveRo Java Profiler format");
      optionsPanel.add(yktRadio, new GridConstraints(0, 1, 1, 1, 0, 0, Position.NORTHWEST, Fill.NONE,
        new Insets(20, 0, 0, 10)));

      final var sentryLabel = new JLabel("This option is recommended in most cases.");
      final var sentryLabelC = new GridConstraints(0, 2, 1, 1, 0, 0, Position.NORTHWEST, Fill.NONE, new Insets(10, 0, 10, 10)); 
      // Both hint texts take their left inset from the radio above them so they line up with it.
      sentryLabelC.insets.left = ComponentUtils.getLeftInset(yktRadio);
      optionsPanel.add(sentryLabel, sentryLabelC);
      
      hprofRadio = ComponentUtils.createRadioButton("Capture snapshot in HPROF format via JVM built-in dumper (Oracle JDK, OpenJDK HotSpot)");
      optionsPanel.add(hprofRadio, new GridConstraints(0, 4, 1, 1, 0, 0, Position.NORTHWEST, Fill.NONE,
        new Insets(0, 0, 0, 10)));
      
      final var hprofHelpText = new HelpText(
      "Works faster and " +
      "requires less temporary resources.\n" +
      "AlveRo-specific information will not be available: generations, allocations, telemetry etc."); 
      final var hprofLabelC = new GridConstraints(0, 5, 1, 1, 0, 0, Position.NORTHWEST, Fill.NONE, new Insets(10, 0, 0, 10)); 
      hprofLabelC.insets.left = ComponentUtils.getLeftInset(hprofRadio);
      optionsPanel.add(hprofHelpText, hprofLabelC);

      // Grouping makes the two format radios exclusive, so hprofRadio alone decides the HPROF bit.
      final var group = new ButtonGroup();
      group.add(yktRadio);
      group.add(hprofRadio);
      // The AlveRo format is selected by default, so the HPROF bit is off unless the user chooses
      // it.
      yktRadio.setSelected(true);
      
      final AppComponent2 appComponent = this.context.appComponent;
      pathField = new PathField(appComponent, context.getAgent());
      optionsPanel.add(pathField, new GridConstraints(0, 6, 1, 1, 1, 0, Position.NORTHWEST, Fill.BOTH, new Insets(15, 0, 0, 10)));      

      add(c);

    }    

    
    @Override
    protected void populate() {
      // The checkbox can be used only while the agent reports allocation profiling. Once the agent
      // is finished the checkbox is also cleared, so capture then asks not to continue.
      continueAllocationCheckBox.setEnabled(context.getAgentStatus().isAllocationProfiling());
      if (context.getAgent().isFinished()) {
        continueAllocationCheckBox.setSelected(false);
      }
    }

  }

}

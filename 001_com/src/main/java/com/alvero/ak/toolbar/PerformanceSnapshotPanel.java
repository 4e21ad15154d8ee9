/*
 * Provides the capture tab that saves a performance snapshot from the client's own profiling data
 * and opens it. capture first writes and opens the file on the calling thread. It then works in
 * the background, turning off CPU and monitor profiling unless the user chose to continue them,
 * and notifies the agent. The settings panel supplies the continue checkboxes and the target path,
 * and populate refreshes them from agent status.
 */
package com.alvero.ak.toolbar;

import com.alvero.control.AgentStatus;
import com.alvero.dump.lookup.SnapshotWriter;
import com.alvero.graph.ProfilingContext;
import com.alvero.di.AppComponent2;
import com.alvero.reference.FilterSpec;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.support.StringUtils;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.SnapshotHeaderProto;

import java.io.File;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;

final class PerformanceSnapshotPanel extends CaptureTab {

  public PerformanceSnapshotPanel(final @NotNull CaptureContext context) {
    super(context);
    setTabIcon(getIcons().performanceSnapshotIcon);    
  }

  @Override
  public void enable(@NotNull ActionContext ctx) {
    setEnabled(true);
  }

  @Override
  public void capture(final @NotNull ActionContext ctx) {
    PerformanceSnapshotSettings settings = (PerformanceSnapshotSettings) getSettings();
    final String relPath = settings.pathField.getPath();
    final ProfilingContext file = context.getConnection().getProfilingContext();
    // The snapshot is written and opened before the background task runs, so profiling changes
    // only after the data is saved.
    saveSnapshot(file, relPath);
    
    new AgentTaskRunner(agent).runInBackground(() -> {
      // A finished agent is left alone: nothing is switched off and afterSnapshotCaptured is not
      // called.
      if (!agent.isFinished()) {
        if (!settings.cpuContinueCheckBox.isSelected())
          agent.setCpuProfilingMode(CpuProfilingMode.CPU_MODE_OFF, null);

        // The monitor checkbox is added to the panel only when monitor profiling is supported, and
        // the same check guards its use here.
        if (agent.isMonitorProfilingSupported()) {
          if (!settings.monitorContinueCheckBox.isSelected())
            agent.setMonitorProfilingMode(MonitorProfilingMode.MONITOR_MODE_OFF);
        }
        
        agent.afterSnapshotCaptured();
      }
    });
    
  }
  
  
  private void saveSnapshot(final @NotNull ProfilingContext ctx, final @NotNull String relPath) {
    final GetAgentInfoResponse info = agent.getAgentInfo();
    // The header carries the agent's app name, platform, guid and session id, plus the current
    // time in milliseconds.
    SnapshotHeaderProto header = SnapshotHeaderProto.newBuilder()
      .setAppName(info.getAppName())
      .setPlatform(info.getPlatform())
      .setCreationTimeMs(System.currentTimeMillis())
      .setGuid(info.getGuid())
      .setSessionSearchId(info.getSessionSearchId())
     .build();
    
    // The file name comes from the user's path formatted with the agent's name format, and the
    // agent's pid is passed to the writer.
    File snapshotFile = SnapshotWriter.capture(ctx, StringUtils.formatSnapshotName(relPath, info.getSnapshotNameFormat()), header, info.getPid());
    FilterSpec filter = ctx.getClock().getFilterSpec();
    new SnapshotOpener(context.appComponent, agent, filter).open(snapshotFile);}

  
  
  public @NotNull PerformanceSnapshotSettings newPerformanceSettingsPanel() {
    return new PerformanceSnapshotSettings(context);
  }
  
  @Override
  public @NotNull ControlPanel createSettings() {
    return newPerformanceSettingsPanel();
  }



  /**
   * This is an inner class rather than a static one, so it can read the enclosing panel's agent.
   */
  final class PerformanceSnapshotSettings extends ControlPanel {

    
    private final @NotNull JCheckBox cpuContinueCheckBox = ComponentUtils.createCheckBox("Continue CPU profiling after capturing the snapshot");
    private final @NotNull JCheckBox monitorContinueCheckBox = ComponentUtils.createCheckBox("Continue monitor profiling after capturing the snapshot");
    private final @NotNull PathField pathField;
    
    public PerformanceSnapshotSettings(final @NotNull CaptureContext context) {
      super(context);
      
      final var b = new GridBuilder();
      b.row(ComponentUtils.createLabelFor(""
        + "Save the profiling results to a file that can be opened in the future.\n"
        + "\n"
        + "The capture is also needed to comprehensively analyze CPU profiling results,\n"
        + "because live views provide only basic information.", null)).insetBottom(10);
      
      b.row(cpuContinueCheckBox).insetTop(15).indent(3).insetBottom(10);
      if (PerformanceSnapshotPanel.this.agent.isMonitorProfilingSupported()) {
        b.row(monitorContinueCheckBox).insetBottom(10);
      }
      
      final AppComponent2 appComponent = this.context.appComponent;
      pathField = new PathField(appComponent, context.getAgent());
      b.rowFilled(pathField).insetTop(10).insetBottom(10);

      add(new TitledControl(getSession(), "Capture performance snapshot", b.build(), ActionKind.PERFORMANCE_SNAPSHOT));
    }

    @Override
    protected void populate() {
      final AgentStatus agentInfo = context.getAgentStatus();
      // Each checkbox is enabled only while its kind of profiling is active, and a finished agent
      // also has both cleared.
      cpuContinueCheckBox.setEnabled(agentInfo.isCpuProfiling());
      monitorContinueCheckBox.setEnabled(agentInfo.isMonitorProfiling());
      if (PerformanceSnapshotPanel.this.agent.isFinished()) {
        cpuContinueCheckBox.setSelected(false);
        monitorContinueCheckBox.setSelected(false);
      }
    }
    
  }

}

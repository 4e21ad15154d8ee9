/*
 * Base record for an observed process, keyed by its PID. The command line is joined into display
 * text once at construction, applyEntry writes the exit code and the arguments as report rows, and
 * the two update methods widen the start and end times as more timestamps arrive.
 */
package com.alvero.youmonitor.events;

import com.alvero.util2.MathUtils;
import com.alvero.util2.ReportWriter;
import com.alvero.support.StringUtils;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.index.Build;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProcessEvent extends MeasurableRecord {
  public final int pid;
  public final @NotNull String[] commandLine;
  /**
   * Built once in the constructor, so later edits to commandLine elements are not reflected in the
   * display name.
   */
  private final @NotNull String commandLineText;
  public @Nullable Integer exitCode;

  protected ProcessEvent(long startTime, int pid, @NotNull String[] commandLine) {
    super(startTime);

    this.pid = pid;
    this.commandLine = commandLine;
    this.commandLineText = MathUtils.toCommandLine(this.commandLine);
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Process (PID=" + this.getPid() + ") " + this.commandLineText;
  }

  public int getPid() {
    return this.pid;
  }

  // Processes are indexed by their PID
  @Override
  public int lookupIndex(@NotNull Build build) {
    return this.getPid();
  }

  @Override
  public @NotNull String describe() {
    return "Process with PID=" + this.getPid();
  }

  @Override
  public void applyEntry(@NotNull ReportWriter writer) {
    if (this.exitCode != null) {
      writer.addRow("Exit code", Integer.toString(this.exitCode));
    }

    writer.addRow("Command line", StringUtils.join(this.commandLine, "\n", false));
  }

  public void updateStartTime(long timestamp) {
    // Only moves the start earlier: with start 100, a timestamp of 80 sets 80 while 120 leaves
    // 100.
    if (timestamp < this.startTime) {
      this.startTime = timestamp;
    }
  }

  public void updateEndTime(long timestamp) {
    // Only extends the end: with end 500, a timestamp of 450 keeps 500.
    this.setEndTime(Math.max(this.getEndTime(), timestamp));
  }
}

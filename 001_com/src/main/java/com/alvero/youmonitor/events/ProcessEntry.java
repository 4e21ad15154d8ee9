/*
 * Abstract Event for one process, keyed by its PID. The constructor joins the argument array once
 * into a display string, validateContext writes exit code and arguments into a table, and
 * setEarliestStart and extendEnd only widen the time span.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.support.Utils;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventdata.BuildInfo;

public abstract class ProcessEntry extends Event {
  public final int pid;
  @NotNull
  public final String[] commandLineArgs;
  /**
   * Stays null until an exit is known; validateContext then omits the exit code row.
   */
  @Nullable
  public Integer exitCode;
  @NotNull
  private final String commandLine;

  protected ProcessEntry(long time, int pid, @NotNull String[] commandLineArgs) {
    super(time);
    this.pid = pid;
    this.commandLineArgs = commandLineArgs;
    // Joined once here, so later changes to the array's elements do not show in getDisplayName.
    this.commandLine = Utils.quoteAndJoin(this.commandLineArgs);
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return "Process (PID=" + getPid() + ") " + this.commandLine;
  }

  public int getPid() {
    return this.pid;
  }

  @Override
  public int lookupByLogId(@NotNull BuildInfo buildInfo) {
    return getPid();
  }

  @NotNull
  @Override
  public String describe() {
    return "Process with PID=" + getPid();
  }

  @Override
  public void validateContext(@NotNull TextTable table) {
    if (this.exitCode != null) {
      table.add("Exit code", Integer.toString(this.exitCode));
    }
    table.add("Command line", Strings.join(this.commandLineArgs, "\n", false));
  }

  public void setEarliestStart(long time) {
    // Only moves the start earlier: with start 100, time 80 sets 80 while time 120 leaves 100.
    if (time < this.startTime) {
      this.startTime = time;
    }
  }

  public void extendEnd(long time) {
    // Only moves the end later: with end 50, time 40 keeps 50 and time 70 sets 70.
    setEndTime(Math.max(getEndTime(), time));
  }
}

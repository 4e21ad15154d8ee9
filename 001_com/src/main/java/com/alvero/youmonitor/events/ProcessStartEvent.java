/*
 * Process entry for a process start, taking PID and argument values from a parsed cmd attribute
 * and recording the event that caused it.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.parsing.AttributeParserHint;

public class ProcessStartEvent extends ProcessEntry {
  @Nullable
  @AttributeParserHint("cmd")
  private final StringArrayAttribute command = null;

  /**
   * cmd must be non-null, since its values are read before anything else runs.
   */
  public ProcessStartEvent(long time, int pid, @NotNull StringArrayAttribute cmd, @Nullable Event cause) {
    super(time, pid, cmd.values);
    this.cause = cause;
  }
}

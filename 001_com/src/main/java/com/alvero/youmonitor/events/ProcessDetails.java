/*
 * Holds the operating-system view of a monitored process: its command, PID, environment map and
 * user, built from Attributes by create. RunEvent takes its pid and cmd values for the process
 * entry and exposes its environment map.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.parsing.AttributeParserHint;

public class ProcessDetails implements Attribute {
  @NotNull
  @AttributeParserHint("cmd")
  public final StringArrayAttribute cmd;
  public final int pid;
  @NotNull
  @AttributeParserHint("environment")
  public final MapAttribute environment;
  @NotNull
  public final String user;

  private ProcessDetails(@NotNull StringArrayAttribute cmd, int pid,
                         @NotNull MapAttribute environment, @NotNull String user) {
    this.cmd = cmd;
    this.pid = pid;
    this.environment = environment;
    this.user = user;
  }

  @NotNull
  public static ProcessDetails create(@NotNull Attributes attributes) {
    return new ProcessDetails(
      (StringArrayAttribute) attributes.getAttribute("cmd"),
      attributes.getInt("pid"),
      (MapAttribute) attributes.getAttribute("environment"),
      attributes.getString("user")
    );
  }
}

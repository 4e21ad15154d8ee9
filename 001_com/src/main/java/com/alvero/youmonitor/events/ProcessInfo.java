/*
 * Holds a process's command, PID, environment and user as one attribute, built from a parsed
 * attribute set through the static create factory, since the constructor is private.
 */
package com.alvero.youmonitor.events;

import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.parsing.AttributeParserHint;

import org.jetbrains.annotations.NotNull;

public class ProcessInfo implements Attribute {
  @AttributeParserHint("cmd")
  public final @NotNull StringArrayAttribute command;
  public final int pid;
  @AttributeParserHint("environment")
  public final @NotNull MapAttribute environment;
  public final @NotNull String user;

  private ProcessInfo(
      @NotNull StringArrayAttribute command,
      int pid,
      @NotNull MapAttribute environment,
      @NotNull String user) {
    this.command = command;
    this.pid = pid;
    this.environment = environment;
    this.user = user;
  }

  public static @NotNull ProcessInfo create(@NotNull Attributes attributes) {
    // The cmd and environment values are cast from requireAttribute, so a value of another
    // attribute type raises ClassCastException; the hint annotations on the fields name the same
    // keys.
    return new ProcessInfo(
        (StringArrayAttribute)attributes.requireAttribute("cmd"),
        attributes.requireInt("pid"),
        (MapAttribute)attributes.requireAttribute("environment"),
        attributes.getString("user")
    );
  }
}

/*
 * Holds a named piece of text with an on/off flag. getLines splits the current content into
 * trimmed lines and drops those that start with '#'. The copy constructor takes name, content and
 * flag from another instance, and all three can be changed afterwards.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

import java.util.Arrays;

/**
 * Named text that can be switched on and off; lines starting with '#' are comments.
 */
public final class ScriptSource {
  @NotNull
  private String myName;

  @NotNull
  private String content;

  private boolean enabled;

  public ScriptSource(@NotNull String name, @NotNull String content, boolean enabled) {
    myName = name;
    this.content = content;
    this.enabled = enabled;
  }

  public ScriptSource(String content) {
    // Content-only sources get the name "Noname" and start enabled.
    this("Noname", content, true);
  }

  public ScriptSource(@NotNull ScriptSource info) {
    this(info.getName(), info.getContent(), info.isEnabled());
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getContent() {
    return content;
  }

  @NotNull
  public String[] getLines() {
    // Trimming comes before the '#' test, so indented comment lines are dropped too; blank lines
    // stay as empty strings, except trailing ones, which String.split discards.
    return Arrays
        .stream(content.split("\n"))
        .map(String::trim)
        .filter(s -> !s.startsWith("#"))
        .toArray(String[]::new);
  }

  public void setContent(@NotNull String content) {
    this.content = content;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}

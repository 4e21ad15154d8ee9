/*
 * Process entry assembled from three attribute groups (system, process and java) plus an optional
 * exit stack trace. PID and arguments come from the process details; validateContext extends the
 * parent table with environment variables, sorted system properties and the stack. A small
 * int-keyed cache maps tokens to strings for callers that resolve tokens through getString and
 * putString.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.support.Utils;
import com.alvero.youmonitor.attributes.StackTraceAttribute;
import com.alvero.youmonitor.parsing.AttributeParserHint;

import app.hash.IntObjectMap;

import java.util.HashMap;

public class RunEvent extends ProcessEntry {
  @NotNull
  @AttributeParserHint("system")
  public final SystemInfo system;
  @NotNull
  @AttributeParserHint("process")
  public final ProcessDetails process;
  @NotNull
  @AttributeParserHint("java")
  public final JavaInfo java;
  @Nullable
  @AttributeParserHint("stack")
  public StackTraceAttribute stack;
  @NotNull
  private final IntObjectMap<String> stringCache = new IntObjectMap<>(5, 0.9f);

  public RunEvent(long time, @NotNull SystemInfo system, @NotNull ProcessDetails process, @NotNull JavaInfo java) {
    super(time, process.pid, process.cmd.values);
    this.system = system;
    this.process = process;
    this.java = java;
  }

  @Nullable
  public String getString(int token) {
    return this.stringCache.get(token);
  }

  public void putString(int token, @NotNull String value) {
    this.stringCache.put(token, value);
  }

  @Override
  public void validateContext(@NotNull TextTable table) {
    // The parent rows, exit code and command line, come first so the sections below follow them.
    super.validateContext(table);
    HashMap<String, String> envMap = getEnvironment();
    if (!envMap.isEmpty()) {
      table.addBlankLine();
      table.add("Environment variables", "");
      // Environment rows keep the HashMap's own iteration order, which is not fixed; a null name
      // or value prints as the text null.
      envMap.forEach((name, value) -> {
        table.add(Strings.valueOrDefault(name, "null"), Strings.valueOrDefault(value, "null"));
      });
    }
    HashMap<String, String> properties = getSystemProperties();
    if (!properties.isEmpty()) {
      table.addBlankLine();
      table.add("System  properties", "");
      // Unlike the environment, properties are sorted by key ignoring case, so java.home lists
      // before Path.
      properties.entrySet().stream().sorted((o1, o2) -> {
        return Utils.compareStringsIgnoreCase(o1.getKey(), o2.getKey());
      }).forEach((entry) -> {
        table.add(Strings.valueOrDefault(entry.getKey(), "null"), Strings.valueOrDefault(entry.getValue(), "null"));
      });
    }
    // A stack with zero frames adds nothing, so no empty Exited at row appears.
    if (this.stack != null && this.stack.frames.length > 0) {
      table.addBlankLine();
      StringBuilder stackTrace = new StringBuilder();
      this.stack.appendTo(stackTrace);
      table.add("Exited at", stackTrace.toString());
    }
  }

  @NotNull
  public HashMap<String, String> getEnvironment() {
    // Returns the underlying map itself, so changes made by a caller show up in later tables.
    return this.process.environment.map;
  }

  @NotNull
  public HashMap<String, String> getSystemProperties() {
    return this.java.properties.map;
  }
}

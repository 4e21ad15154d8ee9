/*
 * An Ant build run as an event, named by its build file path; the exit code is read later from the
 * parsed attributes and shown as a row in the event's context table.
 */
package com.alvero.youmonitor.ant;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.youmonitor.attributes.Attributes;

public class AntBuildEvent extends AntEvent {

  @NotNull
  public final String buildFile;

  public int exitCode;

  public AntBuildEvent(long startTime, @NotNull String buildFile) {
    super(startTime);
    this.buildFile = buildFile;
  }

  @Override
  public void validateAttributes(@NotNull Attributes a) {
    exitCode = a.requireInt("exitCode");
  }

  @Override
  @NotNull
  public String describe() {
    return "Ant build " + Strings.quote(buildFile);
  }

  @Override
  public void validateContext(@NotNull TextTable s) {
    s.addInt("Exit code", exitCode);
  }

  @NotNull
  @Override
  public String getName() {
    return buildFile;
  }

  @NotNull
  public String getFileName() {
    // Backslashes become slashes so both separators split the path: "C:\proj\build.xml" yields
    // "build.xml", and a path with no separator has lastIndexOf -1, so the whole string is
    // returned.
    String file = buildFile.replace('\\', '/');
    return file.substring(file.lastIndexOf('/') + 1);
  }
}

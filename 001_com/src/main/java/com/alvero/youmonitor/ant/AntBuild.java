/*
 * Models one Ant build event keyed by its build file path. The exit code is read from parsed
 * attributes and written as a report entry, and the name is the raw path.
 */
package com.alvero.youmonitor.ant;

import com.alvero.util2.ReportWriter;
import com.alvero.support.StringUtils;
import com.alvero.youmonitor.attributes.Attributes;

import org.jetbrains.annotations.NotNull;

public class AntBuild extends AntEvent {
  @NotNull public final String file;
  public int exitCode;

  public AntBuild(long aStart, @NotNull String file) {
    super(aStart);
    this.file = file;
  }

  @Override
  public void applyAttributes(@NotNull Attributes attributes) {
    exitCode = attributes.requireInt("exitCode");
  }

  @Override
  @NotNull
  public String describe() {
    return "Ant build " + StringUtils.formatName(file);
  }

  @Override
  public void applyEntry(@NotNull ReportWriter writer) {
    writer.addIntEntry("Exit code", exitCode);
  }

  @NotNull
  @Override
  public String getName() {
    return file;
  }

  @NotNull
  public String getFileName() {
    // Backslashes become slashes so both separator styles work. With no slash, lastIndexOf gives
    // -1 and the whole string is kept; for example, "C:\a\build.xml" yields "build.xml".
    String s = file.replace('\\', '/');
    return s.substring(s.lastIndexOf('/') + 1);
  }
}

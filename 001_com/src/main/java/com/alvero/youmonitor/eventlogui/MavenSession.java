/*
 * Records the start of a Maven session with the requested goals and a single path, both shown in
 * the detail table and in the name.
 */
package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;

public class MavenSession extends MavenItem {

  @NotNull public final String goals;
  @NotNull public final String path;

  public MavenSession(
          long startTime,
          @NotNull String goals,
          @NotNull String dir,
          @NotNull String path) {
    super(startTime);
    this.goals = goals;
    // Path takes precedence over dir, with the literal as the last fallback. Strings.orDefault
    // decides which values count as missing.
    this.path = Strings.orDefault(path, Strings.orDefault(dir, "<no path>"));
  }

  @NotNull
  @Override
  public String describe() {
    return "Maven session";
  }

  @Override
  public void validateContext(@NotNull TextTable table) {
    table.add("Path", path);
    table.add("Goals", goals);
  }

  @NotNull
  @Override
  public String getName() {
    return "[Session] goals=[" + goals + "] " + path;
  }
}

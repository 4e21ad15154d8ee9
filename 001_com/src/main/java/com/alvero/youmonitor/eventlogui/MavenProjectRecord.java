/*
 * Holds one Maven project from the build log with its name, path and group, artifact and version
 * identifiers. It supplies the project's detail table, display name and project report sections.
 */
package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.youmonitor.trends2.ReportItem;
import com.alvero.youmonitor.metrics.build.MavenProjectCountInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectCountSection;
import com.alvero.youmonitor.metrics.build.MavenProjectInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationSection;

import java.util.ArrayList;
import java.util.List;

public final class MavenProjectRecord extends MavenItem {

  @NotNull public final String name;
  @NotNull public final String path;
  @NotNull public final String coordinates;
  @NotNull public final String groupId;
  @NotNull public final String artifactId;
  @NotNull public final String version;

  public MavenProjectRecord(
          long startTime,
          @NotNull String name,
          @NotNull String path,
          @NotNull String groupId,
          @NotNull String artifactId,
          @NotNull String version) {
    super(startTime);
    this.name = name;
    this.path = path;

    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    // Built once from the three parts: group org.example, artifact app and version 1.0 give
    // org.example:app:1.0. It is not listed separately in the detail table.
    this.coordinates = groupId + ":" + artifactId + ":" + version;
  }

  @NotNull
  @Override
  public String describe() {
    return "Maven project";
  }

  @Override
  public void validateContext(@NotNull TextTable table) {
    table.add("Project name", name);
    table.add("Path", path);
    table.add("Group ID", groupId);
    table.add("Artifact ID", artifactId);
    table.add("Version", version);
  }

  @NotNull
  @Override
  public String getName() {
    // With name app, the coordinates above and path /src/app, the name reads [Project], then the
    // displayName form of app, then the coordinates and the path.
    return "[Project] " + Strings.displayName(name) + " " + coordinates + " " + path;
  }

  @NotNull
  @Override
  public final List<? extends ReportItem> getChildren() {
    // Both sections are keyed by the project name rather than by the coordinates, and a new list
    // is returned on each call.
    List<ReportItem> sections = new ArrayList<>(2);
    sections.add(new MavenProjectDurationSection(new MavenProjectInfo(name)));
    sections.add(new MavenProjectCountSection(new MavenProjectCountInfo(name)));
    return sections;
  }
}

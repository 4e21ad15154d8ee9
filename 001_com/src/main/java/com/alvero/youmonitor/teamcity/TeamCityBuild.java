/*
 * Models a build event that holds an id, a build number, a parameter map and a status.
 * validateAttributes takes the required parameters and the status, which defaults to UNKNOWN, from
 * the parsed attributes. validateContext then writes the id and the parameters, sorted by key
 * ignoring case, into a text table. The name and description read "Build " plus the number, the
 * label is the bare number, and getDetails returns the status.
 */
package com.alvero.youmonitor.teamcity;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.support.Utils;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.eventdata.BuildStatus;
import com.alvero.youmonitor.events.EventSource;
import com.alvero.youmonitor.parsing.AttributeParserHint;

import java.util.HashMap;

public final class TeamCityBuild extends Event implements EventSource {
  private final long buildId;
  @NotNull public final String buildNumber;
  /**
   * Starts as an empty map, so validateContext writes only the ID row if it runs before
   * validateAttributes.
   */
  @AttributeParserHint(BuildKeys.PARAMETERS) @NotNull private MapAttribute parameters = new MapAttribute(new HashMap());
  @AttributeParserHint(BuildKeys.STATUS) @NotNull private BuildStatus status = BuildStatus.UNKNOWN;

  public TeamCityBuild(long logId, long buildId, @NotNull String buildNumber) {
    super(logId);

    this.buildId = buildId;
    this.buildNumber = buildNumber;
  }

  @Override
  public void validateAttributes(@NotNull Attributes attributes) {
    // The cast requires that the parameters attribute was parsed as a MapAttribute.
    this.parameters = (MapAttribute) attributes.requireAttribute(BuildKeys.PARAMETERS);
    this.setStatus(attributes.getEnumOrDefault(BuildKeys.STATUS, BuildStatus.UNKNOWN));
  }

  @Override
  @NotNull
  public String describe() {
    return "Build " + this.buildNumber;
  }

  @Override
  public void validateContext(@NotNull TextTable table) {
    table.addLong("ID", this.buildId);

    HashMap<String, String> map = this.parameters.map;
    // With no parameters, neither the blank line nor the heading row is written.
    if(!map.isEmpty()) {
      table.addBlankLine();
      table.add("parameters", "");
      map.entrySet()
         .stream()
         .sorted((entry, entry1) -> {
        return Utils.compareStringsIgnoreCase(entry.getKey(), entry1.getKey());
      })
         .forEach((entry) -> {
        table.add(Strings.orDefault(entry.getKey(), "null"), Strings.orDefault(entry.getValue(), "null"));
      });
    }
  }

  public final long getBuildId() {
    return this.buildId;
  }

  @NotNull
  public final MapAttribute getParameters() {
    return this.parameters;
  }

  @Override
  @NotNull
  public String getName() {
    return "Build " + this.buildNumber;
  }

  @Override
  @NotNull
  public String getLabel() {
    return this.buildNumber;
  }

  @Override
  @NotNull
  public BuildStatus getDetails() {
    return this.status;
  }

  public void setStatus(@NotNull BuildStatus status) {
    this.status = status;
  }
}

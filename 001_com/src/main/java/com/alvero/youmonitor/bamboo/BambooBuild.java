/*
 * Models one Bamboo build as an event. The identity fields come from the constructor, while status
 * and metadata start as UNKNOWN and an empty map and are overwritten by validateAttributes.
 * validateContext renders these values into a text table, and the describe, display and label
 * strings are all built from the build number.
 */
package com.alvero.youmonitor.bamboo;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.support.Utils;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.events.EventSource;
import com.alvero.youmonitor.parsing.AttributeParserHint;
import com.alvero.youmonitor.eventdata.BuildStatus;

import java.util.HashMap;
import java.util.Map;

public final class BambooBuild extends BambooEntity implements EventSource {
  public final int number;
  @NotNull
  public final String buildKey;
  @NotNull
  public final String planKey;
  @NotNull
  public final String planName;
  @NotNull
  public final String projectKey;
  @NotNull
  public final String projectName;

  /**
   * Exposed through getDetails, and stays UNKNOWN unless validateAttributes or setStatus replaces
   * it.
   */
  @AttributeParserHint("status") @NotNull private BuildStatus status = BuildStatus.UNKNOWN;
  @AttributeParserHint("metadata") @NotNull private MapAttribute metadata = new MapAttribute(new HashMap<>());

  public BambooBuild(
      long id,
      int number,
      @NotNull String buildKey,
      @NotNull String planKey,
      @NotNull String planName,
      @NotNull String projectKey,
      @NotNull String projectName) {
    super(id);
    this.number = number;
    this.buildKey = buildKey;
    this.planKey = planKey;
    this.planName = planName;
    this.projectKey = projectKey;
    this.projectName = projectName;
  }

  @Override public void validateAttributes(@NotNull Attributes attributes) {
    // The metadata attribute is required, and because of the cast an attribute of any other type
    // fails with ClassCastException.
    metadata = (MapAttribute) attributes.requireAttribute("metadata");
    // Status uses UNKNOWN as its default when the attributes give none.
    setStatus(attributes.getEnumOrDefault("status", BuildStatus.UNKNOWN));
  }

  @Override @NotNull public String describe() {
    return "Build #" + number;
  }

  @Override public void validateContext(@NotNull TextTable table) {
    // For number 12 and key AB-CD-12, this value reads 12(AB-CD-12).
    table.add("Build", number + "(" + buildKey + ")");
    table.add("Plan", planName + " (" + planKey + ")");
    table.add("Project", projectName + " (" + projectKey + ")");
    Map<String, String> md = metadata.map;
    if (!md.isEmpty()) {
      table.addBlankLine();
      table.add("Metadata", "");
      // Rows are sorted by key, ignoring case, and a null key or value is shown as the text null.
      md.entrySet().stream().sorted((e1, e2) -> Utils.compareStringsIgnoreCase(e1.getKey(), e2.getKey())).forEach(e -> {
        table.add(Strings.valueOrDefault(e.getKey(), "null"), Strings.valueOrDefault(e.getValue(), "null"));
      });
    }
  }

  @Override @NotNull public String getDisplayName() {
    return "Build " + number;
  }

  /**
   * With number 12, getLabel gives #12, getDisplayName gives Build 12 and describe gives Build
   * #12.
   */
  @Override @NotNull public String getLabel() {
    return "#" + number;
  }

  @Override @NotNull public BuildStatus getDetails() {
    return status;
  }

  public void setStatus(@NotNull BuildStatus status) {
    this.status = status;
  }

  @NotNull public MapAttribute getMetadata() {
    return metadata;
  }

  @NotNull public String getBuildKey() {
    return buildKey;
  }

  @NotNull public String getPlanKey() {
    return planKey;
  }

  @NotNull public String getPlanName() {
    return planName;
  }

  @NotNull public String getProjectKey() {
    return projectKey;
  }

  @NotNull public String getProjectName() {
    return projectName;
  }
}

/*
 * Models a Bamboo job as an event carrying its name and a metadata map. The map starts empty and
 * is replaced by the required metadata attribute in validateAttributes. validateContext then lists
 * the job name and, when the map is not empty, adds a blank line, a Metadata heading and the
 * entries.
 */
package com.alvero.youmonitor.bamboo;

import static com.alvero.youmonitor.bamboo.BambooAttributeNames.METADATA_ATTRIBUTE;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.support.Utils;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.parsing.AttributeParserHint;

import java.util.HashMap;
import java.util.Map;

public final class BambooJob extends BambooEntity {
  @NotNull public final String jobName;

  @AttributeParserHint(METADATA_ATTRIBUTE) @NotNull
  private MapAttribute metadata = new MapAttribute(new HashMap<>());

  public BambooJob(long id, @NotNull String jobName) {
    super(id);
    this.jobName = jobName;
  }

  @Override public void validateAttributes(@NotNull Attributes a) {
    // The cast fails with ClassCastException if the metadata attribute is not a MapAttribute.
    metadata = (MapAttribute) a.requireAttribute(METADATA_ATTRIBUTE);
  }

  @Override @NotNull public String describe() {
    return jobName;
  }

  @Override public void validateContext(@NotNull TextTable table) {
    table.add("Job name", jobName);
    Map<String, String> md = metadata.map;
    if (!md.isEmpty()) {
      table.addBlankLine();
      table.add("Metadata", "");
      // Entries are ordered by key, ignoring case, and a null key or value prints as null.
      md.entrySet().stream().sorted((e1, e2) -> Utils.compareStringsIgnoreCase(e1.getKey(), e2.getKey())).forEach(e -> {
        table.add(Strings.valueOrDefault(e.getKey(), "null"), Strings.valueOrDefault(e.getValue(), "null"));
      });
    }
  }

  @Override @NotNull public String getDisplayName() {
    return jobName;
  }

  @NotNull public final MapAttribute getMetadata() {
    return metadata;
  }
}

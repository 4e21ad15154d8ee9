/*
 * Models one Ant task event with a name, optional text and two optional attribute maps: raw
 * values, and expanded values under the same keys. Parser hints bind the map fields to
 * "attributes" and "expanded", and text arrives later through applyAttributes. Report output
 * writes the text, then a separator, then each raw attribute, followed by its expanded value under
 * "=" when one exists.
 */
package com.alvero.youmonitor.ant;

import com.alvero.util2.ReportWriter;
import com.alvero.support.StringUtils;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.trend.Trend;
import com.alvero.youmonitor.build.metrics.AntTask;
import com.alvero.youmonitor.build.metrics.AntTaskCountMetric;
import com.alvero.youmonitor.build.metrics.AntTaskDurationMetric;
import com.alvero.youmonitor.build.metrics.AntTaskDuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.youmonitor.parsing.AttributeParserHint;

public final class AntTaskRecord extends AntEvent {
  /**
   * Returned by getAttributes when no attribute map was parsed, so callers never receive null.
   */
  @NotNull private static final HashMap<String, String> EMPTY_ATTRIBUTES = new HashMap<String, String>();

  @NotNull public final String name;
  @Nullable public String text;

  @AttributeParserHint("attributes")
  @Nullable public final MapAttribute attributes2;

  @AttributeParserHint("expanded")
  @Nullable public final MapAttribute expanded;

  public AntTaskRecord(long aStart, @NotNull String aName, @Nullable MapAttribute attributes, @Nullable MapAttribute expanded) {
    super(aStart);
    this.name = aName;
    this.attributes2 = attributes;
    this.expanded = expanded;
  }

  @Override
  public void applyAttributes(@NotNull Attributes attributes) {
    super.applyAttributes(attributes);
    text = attributes.findString("text");
  }

  @Override
  public void applyEntry(@NotNull ReportWriter aWriter) {
    if (text != null) {
      aWriter.addEntry("Text", text);
    }
    Map<String, String> attributes = getAttributes();
    // The separator appears only when there is at least one attribute, so a task without
    // attributes shows only its text.
    if (!attributes.isEmpty()) {
      aWriter.addSeparator();

      for (Map.Entry<String, String> eEntry : attributes.entrySet()) {
        String key = eEntry.getKey();
        String value = eEntry.getValue();
        // Example: key dir with raw value ${src} and expanded value /p/src yields the entry "dir:
        // ${src}" and then the entry "=: /p/src".
        String expanded = lookupExpanded(key);
        aWriter.addEntry(key, value);
        if (expanded != null) {
          aWriter.addEntry("=", expanded);
        }
      }
    }
  }

  @NotNull
  public HashMap<String, String> getAttributes() {
    return attributes2 != null ? attributes2.map : EMPTY_ATTRIBUTES;
  }

  @Nullable
  private String lookupExpanded(@NotNull String aName) {
    // Null when there is no expanded map or no value for the key; in that case no "=" entry is
    // written.
    return expanded == null ? null : expanded.map.get(aName);
  }

  @NotNull
  @Override
  public String describe() {
    return "Ant task " + StringUtils.formatName(name);
  }

  @NotNull
  @Override
  public String getName() {
    return name;
  }

  @Override
  @NotNull
  public List<? extends Trend> getChildren() {
    List<Trend> aList = new ArrayList<>(2);
    aList.add(new AntTaskDurationMetric(new AntTaskDuration(name)));
    aList.add(new AntTaskCountMetric(new AntTask(name)));
    return aList;
  }
}

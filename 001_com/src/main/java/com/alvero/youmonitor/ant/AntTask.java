/*
 * An event for one Ant task: its name, the raw attribute map, an optional map of expanded values,
 * and an optional text body read during attribute validation. validateContext first renders the
 * text. It then renders each raw attribute, followed by its expanded value on a "=" row when one
 * exists. The report children are a duration metric and a count metric, both keyed by the task
 * name.
 */
package com.alvero.youmonitor.ant;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.trends2.ReportItem;
import com.alvero.youmonitor.metrics.build.AntTaskCountInfo;
import com.alvero.youmonitor.metrics.build.AntTaskCountMetric;
import com.alvero.youmonitor.metrics.build.AntTaskDurationInfo;
import com.alvero.youmonitor.metrics.build.AntTaskDurationMetric;
import com.alvero.youmonitor.parsing.AttributeParserHint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AntTask extends AntEvent {

  @NotNull
  public final String taskName;

  @AttributeParserHint("attributes")
  @Nullable
  public final MapAttribute attributes;

  @AttributeParserHint("expanded")
  @Nullable
  public final MapAttribute expanded;

  @Nullable
  public String text;

  /**
   * A single shared empty map is returned for every task without attributes, so callers must not
   * put entries into it.
   */
  @NotNull
  private static final HashMap<String, String> emptyAttributes = new HashMap<>();

  public AntTask(long startTime, @NotNull String taskName, @Nullable MapAttribute attributes, @Nullable MapAttribute expanded) {
    super(startTime);
    this.taskName = taskName;
    this.attributes = attributes;
    this.expanded = expanded;
  }

  @Override
  public void validateAttributes(@NotNull Attributes a) {
    // The base validation runs first; text stays null when the attribute is absent, since
    // getStringOrNull is used.
    super.validateAttributes(a);
    text = a.getStringOrNull("text");
  }

  @Override
  public void validateContext(@NotNull TextTable s) {
    String text = this.text;
    if (text != null) {
      s.add("Text", text);
    }
    HashMap<String, String> map = getAttributeValues();
    // The blank line separating the text from the attribute rows is added only when at least one
    // attribute exists.
    if (!map.isEmpty()) {
      s.addBlankLine();
      // Rows follow HashMap iteration order, not the order the attributes were written in.
      for (HashMap.Entry<String, String> e : map.entrySet()) {
        String key = e.getKey();
        String value = e.getValue();
        String expandedValue = findExpandedValue(key);
        // For example, dir="${build}" with an expanded entry dir="out" gives a "dir ${build}" row
        // followed by a "= out" row.
        s.add(key, value);
        if (expandedValue != null) {
          s.add("=", expandedValue);
        }
      }
    }
  }

  @NotNull
  public HashMap<String, String> getAttributeValues() {
    MapAttribute attributes = this.attributes;
    // This returns the MapAttribute's own map reference, not a copy.
    HashMap<String, String> map = attributes != null ? attributes.map : emptyAttributes;
    return map;
  }

  @Nullable
  private String findExpandedValue(@NotNull String key) {
    MapAttribute expanded = this.expanded;
    // Returns null when there is no expanded map or when it has no entry for the key.
    return expanded == null ? null : expanded.map.get(key);
  }

  @NotNull
  @Override
  public String describe() {
    return "Ant task " + Strings.quote(taskName);
  }

  @NotNull
  @Override
  public String getName() {
    return taskName;
  }

  @NotNull
  @Override
  public List<? extends ReportItem> getChildren() {
    List<ReportItem> list = new ArrayList<>(2);
    list.add(new AntTaskDurationMetric(new AntTaskDurationInfo(taskName)));
    list.add(new AntTaskCountMetric(new AntTaskCountInfo(taskName)));
    return list;
  }
}

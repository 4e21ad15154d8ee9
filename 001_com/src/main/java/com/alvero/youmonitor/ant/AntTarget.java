/*
 * An event for one Ant target, named by its target name and carrying an optional build file. Its
 * report children are two metrics keyed by that name: one for duration and one for count.
 */
package com.alvero.youmonitor.ant;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.youmonitor.trends2.ReportItem;
import com.alvero.youmonitor.metrics.build.AntTargetCountMetric;
import com.alvero.youmonitor.metrics.build.AntTargetDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenTargetInfo;

import java.util.ArrayList;
import java.util.List;

public class AntTarget extends AntEvent {

  @NotNull
  public final String targetName;

  @Nullable
  public final String file;

  public AntTarget(long startTime, @NotNull String targetName, @Nullable String file) {
    super(startTime);
    this.targetName = targetName;
    this.file = file;
  }

  @NotNull
  @Override
  public String describe() {
    return "Ant target " + Strings.quote(targetName);
  }

  @Override
  public void validateContext(@NotNull TextTable s) {
    String file = this.file;
    // The File row is left out when no file attribute was given to the factory.
    if (file != null) {
      s.add("File", file);
    }
  }

  @NotNull
  @Override
  public String getName() {
    return targetName;
  }

  @NotNull
  @Override
  public List<? extends ReportItem> getChildren() {
    List<ReportItem> list = new ArrayList<>(2);
    // This uses the fully qualified name because the metrics package has its own AntTarget class,
    // whose simple name clashes with this one.
    list.add(new AntTargetDurationMetric(new com.alvero.youmonitor.metrics.build.AntTarget(targetName)));
    // The count metric is keyed by a MavenTargetInfo built from the same target name as the
    // duration metric above.
    list.add(new AntTargetCountMetric(new MavenTargetInfo(targetName)));
    return list;
  }
}

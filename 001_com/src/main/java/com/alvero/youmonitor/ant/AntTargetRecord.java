/*
 * Models one Ant target event, described and named by its target name. It reports its source file
 * only when that file is known, and exposes a duration trend and a count trend keyed by the target
 * name.
 */
package com.alvero.youmonitor.ant;

import com.alvero.util2.ReportWriter;
import com.alvero.support.StringUtils;
import com.alvero.youmonitor.trend.Trend;
import com.alvero.youmonitor.build.metrics.AntTarget;
import com.alvero.youmonitor.build.metrics.AntTargetCountMetric;
import com.alvero.youmonitor.build.metrics.AntTargetDurationMetric;
import com.alvero.youmonitor.build.metrics.MavenTargetInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AntTargetRecord extends AntEvent {
  @NotNull public final String name;
  @Nullable public final String file;

  public AntTargetRecord(long aStart, @NotNull String aName, @Nullable String aFile) {
    super(aStart);
    name = aName;
    file = aFile;
  }

  @NotNull
  @Override
  public String describe() {
    return "Ant target " + StringUtils.formatName(name);
  }

  @Override
  public void applyEntry(@NotNull ReportWriter aWriter) {
    // The file is nullable; without it, this record adds no report entries.
    if (file != null) {
      aWriter.addEntry("File", file);
    }
  }

  @NotNull
  @Override
  public String getName() {
    return name;
  }

  @NotNull
  @Override
  public List<? extends Trend> getChildren() {
    // Builds a new list on each call, holding the duration metric first and then the count metric,
    // both for this target name.
    List<Trend> aList = new ArrayList<>(2);
    aList.add(new AntTargetDurationMetric(new AntTarget(name)));
    aList.add(new AntTargetCountMetric(new MavenTargetInfo(name)));
    return aList;
  }
}

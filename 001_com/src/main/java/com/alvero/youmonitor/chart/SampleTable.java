/*
 * Collects raw samples as Buckets with one slot per registered column. Each column's attribute is
 * read and, when present, multiplied by the column's scale. Add columns before samples, because
 * each Bucket is sized to the column count at the moment it is created.
 */
package com.alvero.youmonitor.chart;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.ArrayList;

public class SampleTable {
  @NotNull final ArrayList<MetricColumn> columns = new ArrayList();
  @NotNull final ArrayList<Bucket> samples = new ArrayList();

  public void addSample(long timestamp, @NotNull Attributes a) {
    Bucket sample = new Bucket(timestamp, this.columns.size());

    for(int i = 0; i < this.columns.size(); ++i) {
      MetricColumn column = this.columns.get(i);
      long v = a.getLongOrDefault(column.attributeKey, -1L);
      // A missing attribute reads as -1 and is stored unscaled, so the marker survives.
      if(v != -1L) {
        v *= column.scale;
      }

      sample.set(i, v);
    }

    this.samples.add(sample);
  }

  public void addColumn(@NotNull String attributeKey, @NotNull String metricId, @NotNull String fallbackTitle, long scale) {
    this.columns.add(new MetricColumn(attributeKey, metricId, fallbackTitle, scale, this.columns.size()));
  }
}

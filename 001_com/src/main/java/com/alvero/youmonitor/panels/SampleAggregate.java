/*
 * Accumulates timing samples from child nodes into one aggregate node: an earliest time and summed
 * value across all samples, plus a per-node count, earliest time and value total keyed by node id.
 * Subclasses feed it through addSample; getStartTime and getDuration then report the overall
 * earliest time and the summed value.
 */
package com.alvero.youmonitor.panels;

import collections.primitive.AbstractTranslatableIdMap;
import app.hash.IntLongMap;

import com.alvero.annotations.NotNull;

import java.util.Collection;
import java.util.HashSet;

public abstract class SampleAggregate<E extends Node2> extends Node2 {
  private long totalTime;
  private long minTime;
  private int count;

  @NotNull
  private final IntLongMap minTimes = new IntLongMap();
  @NotNull
  private final IntLongMap totalTimes = new IntLongMap();
  @NotNull
  private final AbstractTranslatableIdMap counts = new AbstractTranslatableIdMap();
  @NotNull
  private final HashSet<E> items = new HashSet<>();


  protected void addSample(@NotNull final E node, final long value, final long time) {
    final int id = node.getId();
    // items is a set, so a node sampled twice appears once, while counts and count still rise with
    // every sample.
    this.items.add(node);
    this.counts.add(id, 1);
    ++this.count;

    if (this.minTimes.containsKey(id)) {
      this.minTimes.put(id, Math.min(this.minTimes.get(id), time));
    } else {
      this.minTimes.put(id, time);
    }

    // Seeding from the first sample keeps the initial 0 from winning the minimum: times 50 then 30
    // give 30, not 0.
    this.minTime = (this.count == 1) ? time : Math.min(minTime, time);

    this.totalTimes.add(node.getId(), value);
    this.totalTime += value;
  }

  @NotNull
  public Collection<E> getItems() {
    return this.items;
  }

  @NotNull
  public Collection<E> getSamples() {
    return getItems();
  }


  public long getMinTime(@NotNull final E node) {
    return this.minTimes.get(node.getId());
  }


  public long getTotalTime(@NotNull final E node) {
    return this.totalTimes.get(node.getId());
  }


  public int getCountOf(@NotNull final Node2 node) {
    return this.counts.get(node.getId());
  }


  @Override
  public long getStartTime() {
    return this.minTime;
  }


  @Override
  public long getDuration() {
    return this.totalTime;
  }


  public int getSampleCount() {
    return this.count;
  }
}

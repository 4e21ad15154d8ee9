/*
 * Base for allocation metrics whose values come from two stores: a per-node array of totals
 * indexed by node id, and per-thread LongTables keyed by thread id. The plain getters read the
 * array, and the thread getters look up that thread's table. The session arguments are ignored.
 * setData replaces both stores together, and the setValues and setTables aliases route to it.
 */
package com.alvero.allocation;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RawValueMetric;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.util.LongTable;

public abstract class AllocationMetricBase extends RawValueMetric {
  /**
   * Indexed by node id; any id at or past its size reads as 0 instead of failing.
   */
  @NotNull
  private LongArray sizes;

  /**
   * Keyed by thread id, with each table holding that thread's totals by node id. A thread without
   * a table reads as 0.
   */
  @NotNull
  private IntObjectMap<LongTable> valuesByNode;

  public AllocationMetricBase(@NotNull LongArray sizes, @NotNull IntObjectMap<LongTable> valuesByNode) {
    this.sizes = sizes;
    this.valuesByNode = valuesByNode;
  }

  @NotNull
  public LongArray getSizes() {
    return sizes;
  }

  @NotNull
  public IntObjectMap<LongTable> getValuesByNode() {
    return valuesByNode;
  }

  public void setData(
    @NotNull LongArray sizes,
    @NotNull IntObjectMap<LongTable> valuesByNode) {
    this.sizes = sizes;
    this.valuesByNode = valuesByNode;
  }

  @Override
  public long getSampleValue(final int nid) {
    return nid < sizes.size() ? sizes.get(nid) : 0;
  }

  @Override
  public long getValueFor(@NotNull ProfilingSession session, int nid) {
    return getSampleValue(nid);
  }

  @Override
  public final long getThreadValue(@NotNull ThreadInfo thr, int nid) {
    LongTable vals = valuesByNode.get(thr.id);
    if (vals != null) {
      return vals.get(nid);
    }
    return 0;
  }

  @Override
  public long getValueForThread(@NotNull ProfilingSession session, @NotNull ThreadInfo thr, int nid) {
    return getThreadValue(thr, nid);
  }

  /** The name the monitor series use for setData. */
  public void setValues(@NotNull LongArray sizes, @NotNull IntObjectMap<LongTable> valuesByNode) { setData(sizes, valuesByNode); }

  /** The per-frame totals, read by frame index. */
  @NotNull
  public LongArray getMap() { return getSizes(); }

  /** The name the pass groups use for setData. */
  public void setTables(@NotNull LongArray sizes, @NotNull IntObjectMap<LongTable> valuesByNode) { setData(sizes, valuesByNode); }

  /** This metric with its enabled flag set (setEnabled2), as the pass groups hand it on. */
  @NotNull
  public Metric withEnabled(boolean enabled) { return setEnabled2(enabled); }

  /**
   * Same as withEnabled: returns whatever setEnabled2 returns.
   */
  @NotNull
  public Metric toMetric(boolean enabled) { return setEnabled2(enabled); }
}

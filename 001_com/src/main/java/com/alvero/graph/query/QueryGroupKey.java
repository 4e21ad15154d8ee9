package com.alvero.graph.query;

import com.alvero.query.QueryKind;

import org.jetbrains.annotations.NotNull;

/**
 * Groups the events of one query: equality and hash cover all five fields, so the same query in
 * and outside the CPU window, or in another thread or frame, is a separate group.
 */
public final class QueryGroupKey {
  public final boolean cpuSample;
  public final int threadId;
  public final int frameId;
  @NotNull public final String sql;
  @NotNull public final QueryKind kind;

  public QueryGroupKey(boolean cpuSample, int threadId, int frameId, @NotNull String sql, @NotNull QueryKind kind) {
    this.cpuSample = cpuSample;
    this.threadId = threadId;
    this.frameId = frameId;
    this.sql = sql;
    this.kind = kind;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes rather than using instanceof keeps equals symmetric; the class is final as
    // well.
    if (o == null || getClass() != o.getClass()) return false;
    QueryGroupKey that = (QueryGroupKey) o;
    // SQL text is compared by content, so equal strings from different sources still match.
    return cpuSample == that.cpuSample
           && threadId == that.threadId
           && frameId == that.frameId
           && sql.equals(that.sql)
           && kind.equals(that.kind);
  }

  @Override
  public int hashCode() {
    // Mixes the same five fields as equals with the usual factor 31, so equal keys hash alike.
    int result = cpuSample ? 1 : 0;
    result = 31 * result + threadId;
    result = 31 * result + frameId;
    result = 31 * result + sql.hashCode();
    result = 31 * result + kind.hashCode();
    return result;
  }
}

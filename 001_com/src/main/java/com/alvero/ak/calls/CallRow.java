/*
 * Accumulates one table row from the invocations that share a detail text and kind: summed time
 * and count, their sequence numbers, and which invocation to open.
 */
package com.alvero.ak.calls;

import app.hash.IntBuffer;
import com.alvero.query.QueryKind;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class CallRow implements Row {
  @NotNull public final String detail;
  @NotNull public final QueryKind method;
  @NotNull public final IntBuffer callSites = new IntBuffer(1);
  public long totalTime;
  public long count;
  /**
   * Zero means no invocation has been picked yet; collectRows stores here the executions value of
   * the invocation with the largest totalBytes, which it keeps in longestTime.
   */
  public int rowFlags = 0;
  public long longestTime;

  public CallRow(@NotNull String detail, @NotNull QueryKind method) {
    this.detail = detail;
    this.method = method;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      CallRow insertStatement = (CallRow) o;
      // Only detail and method take part, matching hashCode, so the mutable counters never affect
      // equality.
      return !this.detail.equals(insertStatement.detail)
              ? false
              : this.method.equals(insertStatement.method);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return MathUtils.hash(this.detail, this.method);
  }
}

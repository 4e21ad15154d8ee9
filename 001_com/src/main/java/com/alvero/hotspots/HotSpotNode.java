/*
 * A mutable hot-spot table row: a MethodNode plus a time and a count, which the aggregation code
 * fills through the setters after construction.
 */
package com.alvero.hotspots;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.MethodInfo;
import com.alvero.ui.methodlist.MethodNode;

public final class HotSpotNode extends MethodNode {
  /**
   * One shared zero-length array serves as the initial row model and as the typed target for
   * toArray calls.
   */
  @NotNull
  public static final HotSpotNode[] EMPTY;
  
  private long time;
  
  private long myCount;
  
  public HotSpotNode(@NotNull final MethodInfo info) {
    super(info, 0);
    if (info == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }
  
  public long getTime() {
    return this.time;
  }
  
  public void setTime(final long time) {
    this.time = time;
  }
  
  public long getCount() {
    return this.myCount;
  }
  
  public void setCount(final long count) {
    this.myCount = count;
  }
  
  static {
    EMPTY = new HotSpotNode[0];
  }
}

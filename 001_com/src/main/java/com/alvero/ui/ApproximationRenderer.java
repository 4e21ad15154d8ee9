/*
 * Value bar renderer for call-tree rows that may prefix a value with an approximation mark. apply
 * casts the data to Row, and dispatch forwards only CallEntry rows to the subclass's applyEntry,
 * ignoring other row kinds. A subclass calls appendPrefix with the column's metric, which picks
 * the mark. appendText then sets that mark only when the row's method is adaptive and the mode is
 * MARK_ADAPTIVE_TRACING.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ExclusiveWeightNode;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.probe.db.AvgTimeColumn;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.SourcePoint;
import com.alvero.ae.methodlist.Row;
import com.alvero.ae.tabs.CalleesTab.CalleeValue;

public abstract class ApproximationRenderer
  extends ValueBar
{
  @NotNull
  private final TracingMode mode;
  
  protected ApproximationRenderer(@NotNull Metric metric, @NotNull TracingMode mode)
  {
    super(metric.isInverted(), metric.getValueMode());
    this.mode = mode;
  }
  
  protected final void dispatch(@NotNull Row row)
  {
    if ((row instanceof CallEntry)) {
      applyEntry((CallEntry)row);
    }
  }
  
  protected abstract void applyEntry(@NotNull CallEntry entry);
  
  protected final void appendPrefix(@NotNull ProfilingSession session, @NotNull CallEntry entry, @NotNull Metric metric)
  {
    String text;
    // Exclusive-weight metrics, callee values wrapping one, and average time get "≈ "; every other
    // metric gets "≥ ".
    if (((metric instanceof ExclusiveWeightNode)) || (((metric instanceof CalleeValue)) && ((((CalleeValue)metric).inner instanceof ExclusiveWeightNode))) || ((metric instanceof AvgTimeColumn))) {
      text = "≈ ";
    } else {
      text = "≥ ";
    }
    appendText(entry, session, text);
  }
  
  protected final void appendText(@NotNull CallEntry entry, @NotNull ProfilingSession session, @NotNull String text)
  {
    boolean hasValue = hasAdaptiveValue(session, entry);
    boolean markAdaptiveTracing = this.mode == TracingMode.MARK_ADAPTIVE_TRACING;
    if ((hasValue) && (markAdaptiveTracing)) {
      setPrefix(text);
    }
  }
  
  private boolean hasAdaptiveValue(@NotNull ProfilingSession session, @NotNull CallEntry entry)
  {
    Object node = entry.node;
    if ((node instanceof CallFrame))
    {
      int index = ((CallFrame)node).getIndex();
      // Indexes of zero or below have no method to look up, so such frames never count as
      // adaptive.
      if (index <= 0) {
        return false;
      }
      return session.requireMethod(index).isAdaptive();
    }
    if ((node instanceof SourcePoint))
    {
      SourcePoint segment = (SourcePoint)node;
      return segment.method.isAdaptive();
    }
    return false;
  }
  
  @Override
  protected void apply(@NotNull Object data)
  {
    dispatch((Row)data);
  }
}

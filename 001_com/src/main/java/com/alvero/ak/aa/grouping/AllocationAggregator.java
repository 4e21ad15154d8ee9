/*
 * Sums allocation traces from the profiling context into overall totals and per-class totals held
 * by the ObjectStatistics base class. Each trace's class id is resolved to a name, and the trace
 * adds to totalCount, totalSize and the Totals entry under its ClassName key.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.graph.ProfilingContext;
import com.alvero.alloc.ClassName;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;

import org.jetbrains.annotations.NotNull;

public class AllocationAggregator extends ObjectStatistics {

  public AllocationAggregator(final @NotNull ProfilingContext ctx) {
    final ClassResolver resolver = ctx.getClock();

    ctx.getAllocationTraces().forEachIndexed((index, trace) -> {
      final String className = ctx.getClassName(trace.classId);
      // A trace whose class id resolves to no name adds to neither the overall nor the per-class
      // totals.
      if (className == null) return;

      final int count = trace.count;
      // Negative sizes count as zero, e.g. a trace with size -5 and count 3 adds 0 to the sizes
      // but still adds 3 to the counts.
      final long size = Math.max(trace.size, 0L);

      totalCount += count;
      totalSize += size;

      final ClassName id = ClassName.ofName(ClassRef.of(resolver, className));

      final ObjectStatistics.Totals st = statsByKey.computeIfAbsent(id, k -> new ObjectStatistics.Totals());

      st.count += count;
      st.mySize += size;
    });
  }
}

package com.alvero.youmonitor.metrics;

import com.alvero.youmonitor.trends2.ValueFunction;

/**
 * A count over one build that is also a cache key: implementations define equals and hashCode.
 */
public interface MetricEvaluator extends ValueFunction<Integer> {
}

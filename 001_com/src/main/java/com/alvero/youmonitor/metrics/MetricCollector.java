package com.alvero.youmonitor.metrics;

import com.alvero.youmonitor.trends2.ValueFunction;

/**
 * Base for value functions that gather a set or a measure from one build; subclasses implement
 * evaluate.
 */
public abstract class MetricCollector implements ValueFunction {
}

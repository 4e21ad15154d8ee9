/*
 * Computes one non-null trend value from an EventLog, and can be implemented as a lambda.
 */
package com.alvero.youmonitor.trend;

import com.alvero.youmonitor.model.EventLog;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface TrendFunction<ValueType> {
  @NotNull
  ValueType evaluate(@NotNull EventLog e);
}

/*
 * Computes a non-null value of the given type from one build's data.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;

@FunctionalInterface
public interface ValueFunction<ValueType> {
  @NotNull ValueType evaluate(@NotNull BuildInfo buildDelegate);
}

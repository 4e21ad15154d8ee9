/*
 * Holds per-frame counts of thrown exceptions as a metric column; ExceptionSnapshotFilter refills
 * it, and the static name and description also serve as table headers in ExceptionsByClass.
 */
package com.alvero.ae.exceptions;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.AllocationMetricBase;

public class ExceptionCountColumn extends AllocationMetricBase {
  
  public ExceptionCountColumn() {
    // Starts with an empty array and an empty per-thread map; filterSnapshot replaces both with
    // freshly built ones on each call.
    super(new LongArray(), new IntObjectMap<>());
  }
  
  @Override
  @NotNull
  public String getName() {
    final String countName = getCountName();
    return countName;
  }
  
  @NotNull
  public static String getCountName() {
    return "Count";
  }
  
  @Override
  @NotNull
  public String getDescription() {
    final String countDescription = getCountDescription();
    return countDescription;
  }
  
  @NotNull
  public static String getCountDescription() {
    return "Number of thrown exceptions";
  }
  
  @Override
  public boolean isAdditive() {
    return true;
  }
  
}

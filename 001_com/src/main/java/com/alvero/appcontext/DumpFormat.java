/*
 * Lists the heap or profiling dump formats the code tells apart.
 */
package com.alvero.appcontext;

public enum DumpFormat {
  NODE_JS,
  HPROF_VANILLA,
  HPROF_ALVERO,
  PHD,
  JFR;
}

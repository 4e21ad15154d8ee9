/*
 * Five format constants with no data or behavior of their own.
 */
package com.alvero.allocation;

public enum StorageFormat {
  NODE_JS,

  HPROF_VANILLA,

  HPROF_ALVERO,

  PHD,

  JFR
}

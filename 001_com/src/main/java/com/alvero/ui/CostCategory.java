/*
 * Lists three categories: allocations, CPU and other.
 */
package com.alvero.ui;

public enum CostCategory {
  ALLOCATIONS,
  CPU,
  OTHER
}

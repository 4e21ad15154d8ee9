/*
 * Selects whether allocation hot spots are ranked by object count or by object size.
 */
package com.alvero.ae.callgraph;

public enum AllocationMetric {
  COUNT,
  SIZE
}

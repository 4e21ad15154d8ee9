/*
 * Kind of range a Selection holds; see its factory methods.
 */
package com.alvero.ae.chart;

public enum SelectionMode {
  ALL, LAST, CUSTOM
}

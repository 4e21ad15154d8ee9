/*
 * Time measurement modes for duration columns; INCLUSIVE is the only mode.
 */
package com.alvero.youmonitor.panels;

public enum TimeMode {
  INCLUSIVE
}

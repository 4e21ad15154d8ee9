/*
 * Holds one public string constant, the Long AWT Event table name.
 */
package com.alvero.probes.builtin;

public class AwtEventsConstants {
  public static final String TABLE_NAME = "Long AWT Event";
}

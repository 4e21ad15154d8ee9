/*
 * Holds one public string constant, the JUnit Test table name.
 */
package com.alvero.probes.builtin;

public class JUnitTestsConstants {
  public static final String TABLE_NAME = "JUnit Test";
}

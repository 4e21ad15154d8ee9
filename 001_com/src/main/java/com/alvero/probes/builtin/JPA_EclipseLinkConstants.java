/*
 * Holds one public string constant, the JPA/EclipseLink table name.
 */
package com.alvero.probes.builtin;

public class JPA_EclipseLinkConstants {
  public static final String TABLE_NAME = "JPA/EclipseLink";
}

/*
 * Holds one public string constant, the Directory Stream table name.
 */
package com.alvero.probes.builtin;

public class DirectoryStreamsConstants {
  public static final String TABLE_NAME = "Directory Stream";
}

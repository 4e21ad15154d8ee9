/*
 * Names the event type and the attribute keys read when a build event is created.
 */
package com.alvero.youmonitor.teamcity;

public class BuildKeys {
  public static final String BUILD_TYPE = "teamcityBuild";
  public static final String ID = "id";
  public static final String NUMBER = "number";
  public static final String STATUS = "status";
  public static final String PARAMETERS = "parameters";
}

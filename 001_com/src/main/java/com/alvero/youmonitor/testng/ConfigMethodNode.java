/*
 * Method node for a TestNG configuration method, passing its kind to the parent as a non-null
 * config type.
 */
package com.alvero.youmonitor.testng;

import org.jetbrains.annotations.NotNull;

public class ConfigMethodNode extends TestMethodNode {

  public ConfigMethodNode(long startTime, @NotNull String className, @NotNull String methodName, @NotNull String configType) {
    super(startTime, configType, className, methodName);
  }
}

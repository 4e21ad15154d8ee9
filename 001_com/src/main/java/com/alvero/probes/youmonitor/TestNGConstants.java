/*
 * String keys for TestNG data: four event names (suite, test, method, configuration) and the field
 * keys for class, configuration kind, method, status and name.
 */
package com.alvero.probes.youmonitor;

/** @see com.alvero.probes.builtin.TestNGConstants */
public final class TestNGConstants {
  public static final String TEST_SUITE = "testngSuite";
  public static final String TEST_TEST = "testngTest";
  public static final String TEST_METHOD = "testngMethod";
  public static final String TEST_CONFIG = "testngConfig";

  public static final String CLASS_NAME = "class";
  public static final String CONFIGURATION_KIND = "kind";
  public static final String METHOD_NAME = "method";
  public static final String STATUS = "status";
  public static final String SUITE_NAME = "name";
  /**
   * Same key text as SUITE_NAME.
   */
  public static final String TEST_NAME = "name";
}

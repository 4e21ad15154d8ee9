/*
 * Constants and reflective helpers shared by the TestNG probes. Four event names identify the
 * suite, test, method and configuration events. The status codes follow the values that the
 * listener probes read from results. getStatusText and getConfigurationKind turn a status code, or
 * a configuration method, into the text stored in events.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public class TestNG {

  /**
   * Returns null for any other code, including STATUS_STARTED (16).
   */
  static String getStatusText(int status) {
    switch (status) {
      case STATUS_SUCCESS:
        return "STATUS_SUCCESS";
      case STATUS_FAILURE:
        return "STATUS_FAILURE";
      case STATUS_SKIP:
        return "STATUS_SKIP";
      case STATUS_SUCCESS_PERCENTAGE_FAILURE:
        return "STATUS_SUCCESS_PERCENTAGE_FAILURE";
    }
    return null;
  }

  public static final String TEST_SUITE = "testngSuite";
  public static final String TEST_TEST = "testngTest";
  public static final String TEST_METHOD = "testngMethod";
  public static final String TEST_CONFIG = "testngConfig";

  public static final int STATUS_SUCCESS = 1;
  public static final int STATUS_FAILURE = 2;
  public static final int STATUS_SKIP = 3;
  public static final int STATUS_SUCCESS_PERCENTAGE_FAILURE = 4;
  /**
   * Seen by the test-listener probe when a test begins; getStatusText has no text for it.
   */
  public static final int STATUS_STARTED = 16;

  /**
   * Checks run in a fixed order and the first true one wins; null means the object is not a
   * recognized configuration method.
   */
  static String getConfigurationKind(Object method) {
    if (callBoolean(method, "isBeforeSuiteConfiguration")) {
      return "@BeforeSuite";
    } else if (callBoolean(method, "isBeforeTestConfiguration")) {
      return "@BeforeTest";
    } else if (callBoolean(method, "isBeforeClassConfiguration")) {
      return "@BeforeClass";
    } else if (callBoolean(method, "isBeforeGroupsConfiguration")) {
      return "@BeforeGroups";
    } else if (callBoolean(method, "isBeforeMethodConfiguration")) {
      return "@BeforeMethod";
    } else if (callBoolean(method, "isAfterSuiteConfiguration")) {
      return "@AfterSuite";
    } else if (callBoolean(method, "isAfterTestConfiguration")) {
      return "@AfterTest";
    } else if (callBoolean(method, "isAfterClassConfiguration")) {
      return "@AfterClass";
    } else if (callBoolean(method, "isAfterGroupsConfiguration")) {
      return "@AfterGroups";
    } else if (callBoolean(method, "isAfterMethodConfiguration")) {
      return "@AfterMethod";
    }
    return null;
  }

  /**
   * Any non-Boolean result, including null, counts as false.
   */
  private static boolean callBoolean(Object object, String methodName) {
    Object o = BuildToolReflection.call(object, methodName);
    return o instanceof Boolean && ((Boolean) o);
  }
}

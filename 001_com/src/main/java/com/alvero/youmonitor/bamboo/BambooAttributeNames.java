/*
 * Shared string keys for Bamboo items: the three type names that the factory registers and
 * dispatches on, and the attribute names read from parsed attributes.
 */
package com.alvero.youmonitor.bamboo;

public final class BambooAttributeNames {
  public static final String BAMBOO_BUILD_TYPE = "bambooBuild";
  public static final String BAMBOO_STAGE_TYPE = "bambooStage";
  public static final String BAMBOO_JOB_TYPE = "bambooJob";

  public static final String BUILD_KEY = "buildKey";
  public static final String METADATA_KEY = "metadata";
  public static final String NUMBER = "number";
  public static final String STATUS = "status";

  /**
   * This has the same value as METADATA_KEY, and ITEM_NAME below equals NAME, so either constant
   * matches the same attribute.
   */
  public static final String METADATA_ATTRIBUTE = "metadata";

  public static final String NAME = "name";
  public static final String PLAN_KEY = "planKey";
  public static final String PLAN_NAME = "planName";
  public static final String PROJECT_KEY = "projectKey";
  public static final String PROJECT_NAME = "projectName";

  public static final String ITEM_NAME = "name";
}

/*
 * String keys used by BambooItemFactory: the first three name record types and are paired with
 * their classes, and the rest name attributes read from a record's attribute set.
 */
package com.alvero.youmonitor.bamboo;

public final class BambooAttributes {
    // records
    public static final String BAMBOO_BUILD = "bambooBuild";
    public static final String BAMBOO_STAGE = "bambooStage";
    public static final String BAMBOO_JOB = "bambooJob";

    // attributes
    public static final String NUMBER = "number";
    public static final String BUILD_KEY = "buildKey";
    public static final String PLAN_KEY = "planKey";
    public static final String PLAN_NAME = "planName";
    public static final String PROJECT_KEY = "projectKey";
    public static final String PROJECT_NAME = "projectName";
    public static final String STATUS = "status";
    public static final String METADATA = "metadata";
    /**
     * METADATA and JOB_METADATA share the value "metadata", and ENTITY_NAME and STAGE_NAME share
     * "name", so each pair reads the same attribute.
     */
    public static final String JOB_METADATA = "metadata";
    public static final String ENTITY_NAME = "name";
    public static final String STAGE_NAME = "name";
}

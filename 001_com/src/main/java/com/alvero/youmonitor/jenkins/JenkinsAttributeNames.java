/*
 * Shared string keys: the event type name that JenkinsBuildFactory registers, and the attribute
 * names that Jenkins build events read.
 */
package com.alvero.youmonitor.jenkins;

public class JenkinsAttributeNames {
    public static final String jenkinsBuildType = "jenkinsBuild";

    public static final String displayNameKey = "displayName";
    public static final String environmentKey = "environment";

    public static final String numberKey = "number";
    public static final String statusKey = "status";
}

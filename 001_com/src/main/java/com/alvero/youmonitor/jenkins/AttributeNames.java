/*
 * String keys for a Jenkins build record's type tag and the names of its attributes.
 */
package com.alvero.youmonitor.jenkins;

public class AttributeNames {
    public static final String JENKINS_BUILD_TYPE = "jenkinsBuild";
    public static final String DISPLAY_NAME = "displayName";
    public static final String ENVIRONMENT = "environment";
    public static final String NUMBER = "number";
    public static final String STATUS = "status";
}

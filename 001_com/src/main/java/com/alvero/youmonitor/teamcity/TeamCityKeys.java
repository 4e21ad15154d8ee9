/*
 * Declares five public string constants holding the key names teamcityBuild, id, number, status
 * and parameters.
 */
package com.alvero.youmonitor.teamcity;

public class TeamCityKeys {

    public static final String TEAMCITY_BUILD = "teamcityBuild";
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String STATUS = "status";
    public static final String PARAMETERS = "parameters";

}

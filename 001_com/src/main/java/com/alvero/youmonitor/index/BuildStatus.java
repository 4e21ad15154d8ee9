/*
 * Maps status strings from serialized data, through Gson's @SerializedName, to constants that each
 * carry a display label, and sorts them into success, failure and unstable groups. The constants
 * are grouped by server prefix, plus three generic ones. Several constants share one label, such
 * as "Failed" or "Unknown", so getName cannot tell them apart and the predicates are the way to
 * classify a status.
 */
package com.alvero.youmonitor.index;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public enum BuildStatus {
    @SerializedName("bamboo_failed") BAMBOO_FAILED("Failed"),
    @SerializedName("bamboo_success") BAMBOO_SUCCESS("Success"),
    @SerializedName("bamboo_unknown") BAMBOO_UNKNOWN("Unknown"),

    @SerializedName("jenkins_aborted") JENKINS_ABORTED("Aborted"),
    @SerializedName("jenkins_failure") JENKINS_FAILURE("Failed"),
    @SerializedName("jenkins_not_built") JENKINS_NOT_BUILT("Not built"),
    @SerializedName("jenkins_success") JENKINS_SUCCESS("Success"),
    @SerializedName("jenkins_unstable") JENKINS_UNSTABLE("Unstable"),

    @SerializedName("team_city_error") TEAM_CITY_ERROR("Error"),
    @SerializedName("team_city_failure") TEAM_CITY_FAILURE("Failed"),
    @SerializedName("team_city_normal") TEAM_CITY_NORMAL("Normal"),
    @SerializedName("team_city_unknown") TEAM_CITY_UNKNOWN("Unknown"),
    @SerializedName("team_city_warning") TEAM_CITY_WARNING("Warning"),

    @SerializedName("failed") FAILED("Failed"),
    @SerializedName("success") SUCCESS("Success"),
    @SerializedName("unknown") UNKNOWN("Unknown");

    @NotNull
    private final String displayName;

    BuildStatus(@NotNull String displayName) {
        this.displayName = displayName;
    }

    @NotNull
    public String getName() {
        return displayName;
    }

    /**
     * True for five constants, TEAM_CITY_NORMAL and TEAM_CITY_WARNING among them; the unknown,
     * aborted and not-built statuses and JENKINS_UNSTABLE return false.
     */
    public boolean isSuccess() {
        if (this == BAMBOO_SUCCESS) {
            return true;
        }
        if (this == JENKINS_SUCCESS) {
            return true;
        }
        if (this == TEAM_CITY_NORMAL) {
            return true;
        }
        if (this == TEAM_CITY_WARNING) {
            return true;
        }
        if (this == SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * True for five constants; JENKINS_ABORTED, JENKINS_NOT_BUILT and the unknown statuses are
     * neither failed nor successful.
     */
    public boolean isFailed() {
        if (this == BAMBOO_FAILED) {
            return true;
        }
        if (this == JENKINS_FAILURE) {
            return true;
        }
        if (this == TEAM_CITY_ERROR) {
            return true;
        }
        if (this == TEAM_CITY_FAILURE) {
            return true;
        }
        if (this == FAILED) {
            return true;
        }
        return false;
    }

    /**
     * TEAM_CITY_WARNING is both unstable and a success, so a check of isSuccess made before
     * isUnstable classifies it as a success.
     */
    public boolean isUnstable() {
        if (this == JENKINS_UNSTABLE) {
            return true;
        }
        if (this == TEAM_CITY_WARNING) {
            return true;
        }
        return false;
    }
}

/*
 * Enumerates build outcomes from several build servers plus three generic ones, each bound by Gson
 * to a lower-case serialized name and carrying a display label. The three predicates sort the
 * constants into success, failure and unstable groups. The groups overlap, since TEAM_CITY_WARNING
 * is both a success and unstable. Some constants fall into none of them, such as JENKINS_ABORTED,
 * JENKINS_NOT_BUILT and every unknown status.
 */
package com.alvero.youmonitor.eventdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

public enum BuildStatus {
  @Expose
  @SerializedName("bamboo_failed")
  BAMBOO_FAILED("Failed"),
  @Expose
  @SerializedName("bamboo_success")
  BAMBOO_SUCCESS("Success"),
  @Expose
  @SerializedName("bamboo_unknown")
  BAMBOO_UNKNOWN("Unknown"),
  @Expose
  @SerializedName("jenkins_aborted")
  JENKINS_ABORTED("Aborted"),
  @Expose
  @SerializedName("jenkins_failure")
  JENKINS_FAILURE("Failed"),
  @Expose
  @SerializedName("jenkins_not_built")
  JENKINS_NOT_BUILT("Not built"),
  @Expose
  @SerializedName("jenkins_success")
  JENKINS_SUCCESS("Success"),
  @Expose
  @SerializedName("jenkins_unstable")
  JENKINS_UNSTABLE("Unstable"),
  @Expose
  @SerializedName("team_city_error")
  TEAM_CITY_ERROR("Error"),
  @Expose
  @SerializedName("team_city_failure")
  TEAM_CITY_FAILURE("Failed"),
  @Expose
  @SerializedName("team_city_normal")
  TEAM_CITY_NORMAL("Normal"),
  @Expose
  @SerializedName("team_city_unknown")
  TEAM_CITY_UNKNOWN("Unknown"),
  @Expose
  @SerializedName("team_city_warning")
  TEAM_CITY_WARNING("Warning"),
  /**
   * Non-specific.
   */
  @Expose
  @SerializedName("failed")
  FAILED("Failed"),
  /**
   * Non-specific.
   */
  @Expose
  @SerializedName("success")
  SUCCESS("Success"),
  /**
   * Non-specific.
   */
  @Expose
  @SerializedName("unknown")
  UNKNOWN("Unknown"),;

  /**
   * Labels repeat across constants, for example "Failed" for BAMBOO_FAILED, JENKINS_FAILURE,
   * TEAM_CITY_FAILURE and FAILED, so the label alone cannot tell which constant produced it.
   */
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
   * A TEAM_CITY_WARNING build returns true here and also from isUnstable, so callers that check
   * this first treat it as a success.
   */
  public boolean isSuccess() {
    if (this == BAMBOO_SUCCESS) return true;
    if (this == JENKINS_SUCCESS) return true;
    if (this == TEAM_CITY_NORMAL || this == TEAM_CITY_WARNING) return true;
    if (this == SUCCESS) return true;
    return false;
  }

  public boolean isFailure() {
    if (this == BAMBOO_FAILED) return true;
    if (this == JENKINS_FAILURE) return true;
    if (this == TEAM_CITY_ERROR || this == TEAM_CITY_FAILURE) return true;
    if (this == FAILED) return true;
    return false;
  }

  public boolean isUnstable() {
    if (this == JENKINS_UNSTABLE) return true;
    if (this == TEAM_CITY_WARNING) return true;

    return false;
  }
}

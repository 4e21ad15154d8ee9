/*
 * Enumerates three CI servers, each carrying a display name that getName returns; the Gson
 * annotations make each constant serialize as the same text as its display name.
 */
package com.alvero.license;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

public enum CiServerType {
  @Expose
  @SerializedName("Bamboo")
  BAMBOO("Bamboo"),
  @Expose
  @SerializedName("Jenkins")
  JENKINS("Jenkins"),
  @Expose
  @SerializedName("TeamCity")
  TEAM_CITY("TeamCity");

  @NotNull
  private final String displayName;

  CiServerType(@NotNull String displayName) {
    this.displayName = displayName;
  }

  public @NotNull String getName() {
    return displayName;
  }
}

/*
 * The reply to an update check, mapped by Gson from the keys named below: an availability flag, a
 * version and two URL strings. Everything except the flag may be null, and a missing flag stays
 * false.
 */
package com.alvero.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable;
import com.alvero.support.AppVersion;

public class UpdateResponse {
  @Expose
  @SerializedName("available")
  public boolean available;

  @Expose
  @SerializedName("version")
  @Nullable
  public AppVersion version;

  @Expose
  @SerializedName("changesUrl")
  @Nullable
  public String changesUrl;

  @Expose
  @SerializedName("downloadUrl")
  @Nullable
  public String downloadUrl;

  public UpdateResponse() {
  }

  public UpdateResponse(boolean available, @Nullable AppVersion version, @Nullable String changesUrl, @Nullable String downloadUrl) {
    this.available = available;
    this.version = version;
    this.changesUrl = changesUrl;
    this.downloadUrl = downloadUrl;
  }
}

/*
 * The request body of an update check, exchanged as JSON through Gson. It carries the running
 * version, CPU architecture, operating system, product edition and endTs.
 */
package com.alvero.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.license.LicenseEdition;
import com.alvero.support.AppVersion;
import com.alvero.support.CpuArch;
import com.alvero.support.Platform;

import java.time.Instant;

public class UpdateRequest {
  @NotNull
  public static final String UPDATES_PATH = "/updates.json";

  @Expose
  @SerializedName("cpuArch")
  @Nullable
  public CpuArch cpuArch;

  @Expose
  @SerializedName("os")
  @Nullable
  public Platform os;

  @Expose
  @SerializedName("product")
  @Nullable
  public LicenseEdition product;

  @Expose
  @SerializedName("version")
  @Nullable
  public AppVersion version;

  @Expose
  @SerializedName("endTs")
  @NotNull
  public Instant endTs = InstantUtils.UNSET_INSTANT;

  public UpdateRequest() {
  }

  public UpdateRequest(@NotNull AppVersion version, @NotNull CpuArch cpuArch, @NotNull Platform os, @NotNull LicenseEdition product, @NotNull Instant endTs) {
    this.version = version;
    this.cpuArch = cpuArch;
    this.os = os;
    this.product = product;
    this.endTs = endTs;
  }
}

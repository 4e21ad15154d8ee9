/*
 * One Visual Studio installation as parsed from vswhere JSON. Gson sets four nullable fields, and
 * each getter fails through requireNonNull when its key was absent. toString returns the display
 * name, so an entry without displayName fails when rendered as text.
 */
package com.alvero.clr.vs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

public class VsInstallation {
  @Expose @SerializedName("instanceId") @Nullable2 private String instanceId;
  @Expose @SerializedName("installationPath") @Nullable2 private String installationPath;
  @Expose @SerializedName("installationVersion") @Nullable2 private String installationVersion;
  @Expose @SerializedName("displayName") @Nullable2 private String displayName;

  @NotNull
  public String getInstanceId() {
    // The only public getter; the others are package-private for VsExtensionPanel.
    return Preconditions2.requireNonNull(instanceId);
  }

  @NotNull
  final String getInstallationVersion() {
    return Preconditions2.requireNonNull(installationVersion);
  }

  @NotNull
  final String getDisplayName() {
    return Preconditions2.requireNonNull(displayName);
  }

  @NotNull
  final String getInstallationPath() {
    return Preconditions2.requireNonNull(installationPath);
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}

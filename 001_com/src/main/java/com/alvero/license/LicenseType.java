/*
 * Whether a license is perpetual or a subscription, with lowercase Gson names and two identity
 * checks.
 */
package com.alvero.license;

import com.google.gson.annotations.SerializedName;

public enum LicenseType {
  @SerializedName("perpetual")
  PERPETUAL,
  @SerializedName("subscription")
  SUBSCRIPTION,;

  public boolean isPerpetual() {
    return this == PERPETUAL;
  }

  public boolean isSubscription() {
    return this == SUBSCRIPTION;
  }
}

/*
 * Billing period values, read and written by Gson as lowercase strings.
 */
package com.alvero.license;

import com.google.gson.annotations.SerializedName;

public enum BillingPeriod {
  @SerializedName("month")
  MONTH,
  @SerializedName("year")
  YEAR,
  @SerializedName("unknown")
  UNKNOWN;
}

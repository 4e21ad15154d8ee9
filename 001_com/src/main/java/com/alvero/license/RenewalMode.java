/*
 * Renewal mode values, read and written by Gson as "auto", "manual" or "unknown".
 */
package com.alvero.license;

import com.google.gson.annotations.SerializedName;

/**
 * @noinspection SpellCheckingInspection
 */
public enum RenewalMode {

  @SerializedName("auto")
  AUTO,
  @SerializedName("manual")
  MANUAL,
  @SerializedName("unknown")
  UNKNOWN

}

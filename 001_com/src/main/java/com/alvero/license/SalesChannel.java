/*
 * Sales channels, serialized by Gson under short two-letter codes.
 */
package com.alvero.license;

import com.google.gson.annotations.SerializedName;

public enum SalesChannel {
  @SerializedName("dr")
  DIGITAL_RIVER,
  @SerializedName("yk")
  ALVERO
}

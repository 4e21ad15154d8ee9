/*
 * Message priority levels, mapped by Gson to lowercase names.
 */
package com.alvero.license;

import com.google.gson.annotations.SerializedName;

public enum Priority {
  @SerializedName("high")
  HIGH,
  @SerializedName("normal")
  NORMAL,
  @SerializedName("urgent")
  URGENT,
}

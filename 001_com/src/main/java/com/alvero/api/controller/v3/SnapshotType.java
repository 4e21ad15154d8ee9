package com.alvero.api.controller.v3;

import com.google.gson.annotations.SerializedName;

/**
 * Gson uses the lower-case serialized names on the wire, not the constant names.
 */
public enum SnapshotType {
  @SerializedName("performance") PERFORMANCE,
  @SerializedName("memory") MEMORY,
  @SerializedName("hprof") HPROF,
  @SerializedName("jfr") JFR,
}

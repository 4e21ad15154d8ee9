/*
 * Names three license editions, each serialized by Gson under the lowercase code given in its
 * SerializedName. getCode returns that same code through JsonMaps.
 */
package com.alvero.license;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.util2.json.JsonMaps;

public enum LicenseEdition {
  @SerializedName("yjp") @Expose YJP,
  @SerializedName("ym") @Expose YM,
  @SerializedName("ynp") @Expose YNP;

  public boolean isYjp() {
    return this == YJP;
  }

  public boolean isYm() {
    return this == YM;
  }

  public boolean isYnp() {
    return this == YNP;
  }

  @NotNull
  public String getCode() {
    return JsonMaps.serializedName(this);
  }
}

/*
 * Three product kinds whose JSON form is the lowercase code in each SerializedName; serialName
 * returns that same code through JsonMaps, and the is methods are plain identity checks.
 */
package com.alvero.license;

import com.google.gson.annotations.SerializedName;
import com.alvero.util2.json.JsonMaps;

import org.jetbrains.annotations.NotNull;

public enum ProductType {
  @SerializedName("yjp")
  YJP, @SerializedName("ym")
  YM, @SerializedName("ynp")
  YNP;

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
  public String serialName() {
    String result = JsonMaps.serializedName(this);
    return result;
  }
}

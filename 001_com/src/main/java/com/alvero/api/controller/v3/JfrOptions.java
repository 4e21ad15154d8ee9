/*
 * Chainable request body for Controller.startJfr that Status also carries, holding a configuration
 * name and a maximum size under "configName" and "maxSize". Each setter stores its argument and
 * returns this instance.
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class JfrOptions {

  @Expose
  @SerializedName("configName")
  @Nullable
  private String myConfigName;

  /**
   * Boxed Long so null can stand apart from an explicit 0.
   */
  @Expose
  @SerializedName("maxSize")
  @Nullable
  private Long myMaxSize;

  @Nullable
  public String getConfigName() {
    return myConfigName;
  }

  @NotNull
  public JfrOptions setConfigName(@Nullable String configName) {
    myConfigName = configName;
    return this;
  }

  @Nullable
  public Long getMaxSize() {
    return myMaxSize;
  }

  /**
   * @param maxSize default null
   */
  @NotNull
  public JfrOptions setMaxSize(@Nullable Long maxSize) {
    myMaxSize = maxSize;
    return this;
  }
}

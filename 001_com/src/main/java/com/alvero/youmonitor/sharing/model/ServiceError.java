/*
 * Pairs an error message with a numeric code, serialized as message and code, and used as
 * SharingResponse's error field.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ServiceError {

  @SerializedName("message")
  @NotNull
  public final String message;
  @SerializedName("code")
  public final int code;

  public ServiceError(@NotNull String message, int code) {
    this.message = message;
    this.code = code;
  }
}

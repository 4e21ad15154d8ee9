/*
 * Error part of a Response envelope; SharingClient treats any non-null instance as a failure and
 * puts its code and message into the exception text.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public class ErrorInfo {

  @Expose
  @SerializedName("message")
  @NotNull
  public final String message;

  @Expose
  @SerializedName("code")
  public final int code;

  public ErrorInfo(@NotNull String message, int code) {
    this.message = message;
    this.code = code;
  }
}

/*
 * Envelope of every sharing-service reply, holding either a message as a raw JSON tree or an
 * ErrorInfo; the factories set one or the other, never both. parseMessage decodes the tree only
 * once the caller names the expected class. This lets SharingClient check the error before it
 * parses the payload.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.sharing.ErrorCode;

@SuppressWarnings("WeakerAccess")
public class Response {

  /**
   * Kept as a JsonElement so one envelope class can carry every payload type.
   */
  @Expose
  @SerializedName("message")
  @Nullable2
  private final JsonElement message;

  @Expose
  @SerializedName("error")
  @Nullable2
  private final ErrorInfo error;

  private Response(@Nullable2 JsonElement message, @Nullable2 ErrorInfo error) {
    this.message = message;
    this.error = error;
  }

  @NotNull
  public static Response fromErrorCode(@NotNull ErrorCode error) {
    return fromError(error.message, error.code);
  }

  @NotNull
  public static Response fromError(@NotNull String message, int code) {
    return new Response(null, new ErrorInfo(message, code));
  }

  @NotNull
  public static Response fromMessage(@NotNull SharingMessage message, @NotNull Gson gson) {
    return new Response(gson.toJsonTree(message), null);
  }

  @Nullable2
  public ErrorInfo getError() {
    return error;
  }

  @Nullable2
  public <T extends SharingMessage> T parseMessage(@NotNull Class<T> clazz, @NotNull Gson gson) {
    return message == null ? null : gson.fromJson(message, clazz);
  }
}

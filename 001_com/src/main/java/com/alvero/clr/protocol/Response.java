/*
 * Generic reply pairing a nullable error string with a nullable typed payload, both final and
 * bound by the constructor; T must extend Result.
 */
package com.alvero.clr.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable2;
import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class Response<T extends Result> {
  @Expose @SerializedName("error") @Nullable2 public final String error;
  @Expose @SerializedName("result") @Nullable2 public final T result;

  public Response(@Nullable2 String error, @Nullable2 T result) {
    this.error = error;
    this.result = result;
  }
}

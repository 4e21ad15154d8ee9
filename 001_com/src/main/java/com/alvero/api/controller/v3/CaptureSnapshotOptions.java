/*
 * Chainable request body for Controller.captureSnapshot, with a snapshot type, a name format and
 * an annotation under the JSON keys "type", "nameFormat" and "annotation". Each setter stores its
 * argument and returns this instance.
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class CaptureSnapshotOptions {

  @Expose
  @SerializedName("type")
  @Nullable
  private SnapshotType myType;

  @Expose
  @SerializedName("nameFormat")
  @Nullable
  private String myNameFormat;

  @Expose
  @SerializedName("annotation")
  @Nullable
  private String myAnnotation;

  /**
   * Returns null until setType is called, even though setType itself accepts only non-null values.
   */
  @Nullable
  public SnapshotType getType() {
    return myType;
  }

  @NotNull
  public CaptureSnapshotOptions setType(@NotNull SnapshotType type) {
    myType = type;
    return this;
  }

  @Nullable
  public String getNameFormat() {
    return myNameFormat;
  }

  /**
   * Takes a non-null format; like the type, it stays null in a new instance until it is set.
   */
  @NotNull
  public CaptureSnapshotOptions setNameFormat(@NotNull String nameFormat) {
    myNameFormat = nameFormat;
    return this;
  }

  @Nullable
  public String getAnnotation() {
    return myAnnotation;
  }

  /**
   * @param annotation default null
   */
  @NotNull
  public CaptureSnapshotOptions setAnnotation(@Nullable String annotation) {
    myAnnotation = annotation;
    return this;
  }
}

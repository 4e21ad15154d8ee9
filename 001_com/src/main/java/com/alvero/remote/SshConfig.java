/*
 * Holds four path strings for 32- and 64-bit java and dotnet, serialized by Gson under the short
 * names java32, java64, dotnet32 and dotnet64. Each starts as an empty string; getters and setters
 * reject null, but nothing checks that a path is non-empty. ControllerSession carries one instance
 * as its hostOptions.
 */
package com.alvero.remote;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SshConfig {
  /**
   * The fields are package-private, so same-package code can assign them directly and skip the
   * setters' null check; the getters' check then reports such a null.
   */
  @SerializedName("java32")
  @NotNull
  String java32Path = "";
  @SerializedName("java64")
  @NotNull
  String java64Path = "";
  @SerializedName("dotnet32")
  @NotNull
  String dotnet32Path = "";
  @SerializedName("dotnet64")
  @NotNull
  String dotnet64Path = "";

  @NotNull
  public String getJava32Path() {
    String java32Path = this.java32Path;
    if (java32Path == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return java32Path;
  }

  public void setJava32Path(@NotNull String java32Path) {
    if (java32Path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.java32Path = java32Path;
  }

  @NotNull
  public String getJava64Path() {
    String java64Path = this.java64Path;
    if (java64Path == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return java64Path;
  }

  public void setJava64Path(@NotNull String java64Path) {
    if (java64Path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.java64Path = java64Path;
  }

  @NotNull
  public String getDotnet32Path() {
    String dotnet32Path = this.dotnet32Path;
    if (dotnet32Path == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return dotnet32Path;
  }

  public void setDotnet32Path(@NotNull String dotnet32Path) {
    if (dotnet32Path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.dotnet32Path = dotnet32Path;
  }

  @NotNull
  public String getDotnet64Path() {
    String dotnet64Path = this.dotnet64Path;
    if (dotnet64Path == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return dotnet64Path;
  }

  public void setDotnet64Path(@NotNull String dotnet64Path) {
    if (dotnet64Path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.dotnet64Path = dotnet64Path;
  }
}

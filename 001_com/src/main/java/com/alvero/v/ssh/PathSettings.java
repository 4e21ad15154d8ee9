/*
 * Holds four per-host paths, for 32- and 64-bit Java and .NET, as plain strings saved through Gson
 * under short member names.
 */
package com.alvero.v.ssh;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

public class PathSettings {
  @Expose
  @SerializedName("java32")
  @NotNull String java32Path;

  @Expose
  @SerializedName("java64")
  @NotNull String java64Path;

  @SerializedName("dotnet32")
  @NotNull String dotnet32Path;

  @Expose
  @SerializedName("dotnet64")
  @NotNull String dotnet64Path;

  {
    java32Path = "";
    java64Path = "";
    dotnet32Path = "";
    dotnet64Path = "";
  }

  @NotNull
  public String getJava32Path() {
    return java32Path;
  }

  public void setJava32Path(@NotNull String s) {
    java32Path = s;
  }

  @NotNull
  public String getJava64Path() {
    return java64Path;
  }

  public void setJava64Path(@NotNull String s) {
    java64Path = s;
  }

  /** The Java paths under the names of the path options panel. */
  public String getPath32() { return getJava32Path(); }

  public String getPath64() { return getJava64Path(); }

  public void setPath32(@NotNull String s) { setJava32Path(s); }

  public void setPath64(@NotNull String s) { setJava64Path(s); }

  @NotNull
  public String getDotnet32Path() {
    return dotnet32Path;
  }

  public void setDotnet32Path(@NotNull String s) {
    dotnet32Path = s;
  }

  @NotNull
  public String getDotnet64Path() {
    return dotnet64Path;
  }

  public void setDotnet64Path(@NotNull String s) {
    dotnet64Path = s;
  }
}

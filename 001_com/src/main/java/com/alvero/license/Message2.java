/*
 * A Gson-mapped message holding HTML text and a priority, which start as an empty string and
 * NORMAL.
 */
package com.alvero.license;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class Message2 {

  @SerializedName("html")
  @Expose
  @NotNull
  private String html = "";

  @SerializedName("priority")
  @Expose
  @NotNull
  private Priority priority = Priority.NORMAL;

  @NotNull
  public String getHtml() {
    return html;
  }

  @NotNull
  public Message2 setHtml(@NotNull String html) {
    this.html = html;
    return this;
  }

  @NotNull
  public Priority getPriority() {
    return priority;
  }

  @NotNull
  public Message2 setPriority(@NotNull Priority priority) {
    this.priority = priority;
    return this;
  }

}

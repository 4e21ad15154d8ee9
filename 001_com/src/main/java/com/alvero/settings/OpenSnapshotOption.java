/*
 * Defines the two choices for what happens after a snapshot is captured: ask first, or open at
 * once. Each choice carries a numeric code, a title and a description, and ProfilerContext saves
 * only the code and maps it back to a constant by comparing codes.
 */
package com.alvero.settings;

import com.alvero.annotations.NotNull;

public enum OpenSnapshotOption {
  ASK_TO_OPEN_SNAPSHOT(1, "Ask to Open Snapshot", "Show dialog before opening captured snapshot"),
  OPEN_SNAPSHOT(2, "Open Snapshot", "Immediately open captured snapshot");

  /**
   * The value ProfilerContext saves. Codes must stay unique and stable, because a saved code with
   * no match is read back as ASK_TO_OPEN_SNAPSHOT.
   */
  private final int code;
  @NotNull
  private final String title;
  @NotNull
  private final String description;

  OpenSnapshotOption(int code, @NotNull String title, @NotNull String description) {
    if (title == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (description == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.code = code;
    this.title = title;
    this.description = description;
  }

  public int getCode() {
    return code;
  }

  @NotNull
  public String getTitle() {
    String title = this.title;
    if (title == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return title;
  }

  @NotNull
  public String getDescription() {
    String description = this.description;
    if (description == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return description;
  }
}

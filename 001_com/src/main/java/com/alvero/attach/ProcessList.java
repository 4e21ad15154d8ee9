package com.alvero.attach;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.Collections;
import java.util.List;

/**
 * Gson payload for an attach request; either list may be absent when the payload is read.
 */
public class ProcessList {
  @Expose @SerializedName("infos") @Nullable2
  public List<ProcessInfo2> infos;
  @Expose @SerializedName("warnings") @Nullable2
  public List<String> warnings;
  
  public ProcessList() {
  }
  
  /**
   * Stores the lists as given, without copying; either may be null, and the getters hide that from
   * callers.
   */
  public ProcessList(List<ProcessInfo2> infos, List<String> warnings) {
    this.infos = infos;
    this.warnings = warnings;
  }

  /**
   * Never returns null; a missing list becomes an immutable empty list, so callers must not add to
   * it.
   */
  public List<ProcessInfo2> getInfos() {
    return this.infos != null ? this.infos : Collections.emptyList();
  }
  
  /**
   * Same rule as getInfos: a missing list becomes an immutable empty list, so callers must not add
   * to it.
   */
  @NotNull
  public List<String> getWarnings() {
    return this.warnings != null ? this.warnings : Collections.emptyList();
  }
}

/*
 * Payload of the repositories endpoint, listing RepositoryInfo entries; the list is null if the
 * reply has no repositories key.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class RepositoryList implements SharingMessage {

  @Expose
  @SerializedName("repositories")
  @Nullable2
  public final ArrayList<RepositoryInfo> repositories;

  public RepositoryList(@NotNull ArrayList<RepositoryInfo> repositories) {
    this.repositories = repositories;
  }
}

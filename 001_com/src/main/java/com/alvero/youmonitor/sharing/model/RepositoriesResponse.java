/*
 * Wraps a list of RepositoryInfo entries under the JSON key repositories; the field is nullable
 * because a parsed message without that key leaves it null.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoriesResponse implements SharingMessage {

  @SerializedName("repositories")
  @Nullable
  public final ArrayList<RepositoryInfo> repositories;

  public RepositoriesResponse(@NotNull ArrayList<RepositoryInfo> repositories) {
    this.repositories = repositories;
  }
}

/*
 * Repository identity and settings, exchanged with the service and stored by RepositoryMetaStore:
 * a guid, a name, an optional CI job URL and an optional retention. The constructors default a
 * missing guid or name to an empty string, and getDisplayName falls back to the guid when the name
 * is empty.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class RepositoryInfo implements SharingMessage {

  @Expose
  @SerializedName("guid")
  @NotNull
  private final String guid;

  @Expose
  @SerializedName(value = "name", alternate = "displayName")
  @NotNull
  private final String name;

  @Expose
  @SerializedName("ciJobUrl")
  @Nullable2
  public final String ciJobUrl;

  @Expose
  @SerializedName("retention")
  @Nullable2
  private final Retention2 retention;

  public RepositoryInfo() {
    this("", "", null, null);
  }

  public RepositoryInfo(@NotNull String guid) {
    this(guid, "", null, null);
  }

  public RepositoryInfo(@NotNull String guid, @NotNull String name) {
    this(guid, name, null, null);
  }

  public RepositoryInfo(@NotNull String guid,
                        @NotNull String name,
                        @Nullable2 String ciJobUrl,
                        @Nullable2 Retention2 retention) {
    this.guid = guid;
    this.name = name;
    this.ciJobUrl = ciJobUrl;
    this.retention = retention;
  }

  @NotNull
  public String getGuid() {
    // An explicit JSON null for guid would leave this field null; that case raises an
    // AssertionError instead of returning null.
    if (guid == null) {
      throw new AssertionError("guid is null");
    }
    return guid;
  }

  @NotNull
  public String getDisplayName() {
    return name.isEmpty() ? getGuid() : name;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @Nullable2
  public Retention2 getRetention() {
    return retention;
  }
}

/*
 * Ties a local repository file to the RemoteSource it is synced from. The source is persisted with
 * the repository under "serverConfig" and supplies the icon. The log store is a SyncedLogDirectory
 * over this repository.
 */
package com.alvero.youmonitor.i.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.LogStoreBase;
import com.alvero.youmonitor.eventdata.SyncedLogDirectory;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;

import javax.swing.Icon;

public class RemoteRepository extends Repository {
  @Expose
  @SerializedName("serverConfig")
  final @NotNull
  RemoteSource serverConfig;


  public RemoteRepository(@NotNull final File file,
                          @NotNull final RepositoryInfo info,
                          @NotNull final RemoteSource serverConfig) {
    super(file, info);
    this.serverConfig = serverConfig;
  }


  public @NotNull
  RemoteSource getServerConfig() {
    return this.serverConfig;
  }

  /**
   * Returns the same object as getServerConfig.
   */
  public @NotNull RemoteSource getMaster() {
    return this.serverConfig;
  }

  @Override
  public @NotNull
  Icon getIcon(@NotNull ColumnSpec columnSpec) {
    // The icon follows the kind of source, so each RemoteSource subclass picks its own.
    return this.serverConfig.getIcon(columnSpec);
  }

  @Override
  public @NotNull
  LogStoreBase getVfs() {
    return new SyncedLogDirectory(this);
  }
}

/*
 * Builds request paths under "/youmonitor/api/" below the server's base path and supplies this
 * source's column icon.
 */
package com.alvero.youmonitor.i.remote;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.net.ServerAddress;
import com.alvero.youmonitor.panels.ColumnSpec;

import javax.swing.Icon;

public class RootApiSource extends RemoteSource {
  public RootApiSource(@NotNull final ServerAddress uri, @Nullable final BasicAuth basicAuth) {
    super(uri, basicAuth);
  }

  public RootApiSource(@NotNull final String uri, @Nullable final BasicAuth basicAuth) {
    super(uri, basicAuth);
  }


  @Override
  protected @NotNull
  String buildUrl(@NotNull final String method) {
    // A "/" is inserted before the method, so the method is given without one. For example, base
    // "/ci" and method "status" give "/ci/youmonitor/api/status".
    return (getUri().getPath() + "/youmonitor/api/" + method);
  }

  @Override
  public @NotNull Icon getIcon(@NotNull ColumnSpec columnSpec) {
    return columnSpec.bambooIcon;
  }
}

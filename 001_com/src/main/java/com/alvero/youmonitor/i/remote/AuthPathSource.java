/*
 * Builds request paths under "/app/youmonitor/api", prefixed by a segment that depends on whether
 * credentials are configured, and supplies this source's column icon.
 */
package com.alvero.youmonitor.i.remote;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.net.ServerAddress;
import com.alvero.youmonitor.panels.ColumnSpec;

import javax.swing.Icon;

public class AuthPathSource extends RemoteSource {
  private static final String API_PATH = "/app/youmonitor/api";

  public AuthPathSource(@NotNull final ServerAddress uri, @Nullable final BasicAuth basicAuth) {
    super(uri, basicAuth);
  }

  public AuthPathSource(@NotNull final String uri, @Nullable final BasicAuth basicAuth) {
    super(uri, basicAuth);
  }


  @Override
  protected @NotNull
  String buildUrl(@NotNull final String method) {
    final String basePath = getUri().getPath();

    // Without credentials the "/guestAuth" segment is used, and with them "/httpAuth". For
    // example, base "/ci" and method "/status" with basicAuth null give
    // "/ci/guestAuth/app/youmonitor/api/status".
    if (this.basicAuth == null) {
      return (basePath + "/guestAuth" + API_PATH + method);
    } else {
      return (basePath + "/httpAuth" + API_PATH + method);
    }
  }

  @Override
  public @NotNull Icon getIcon(@NotNull ColumnSpec columnSpec) {
    return columnSpec.teamcityIcon;
  }
}

/*
 * Describes a remote server by its URL and optional Basic credentials, and creates Requests
 * against it. The URL string is what Gson persists. The parsed ServerAddress is cached in a
 * transient field and parsed lazily by getUri. Subclasses supply the path layout through buildUrl
 * and the column icon.
 */
package com.alvero.youmonitor.i.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.SnapshotException;
import com.alvero.support.http.Request;
import com.alvero.support.net.ServerAddress;
import com.alvero.youmonitor.panels.ColumnSpec;

import javax.swing.Icon;

public abstract class RemoteSource {
  @Expose
  @SerializedName("url")
  private final @NotNull
  String url;

  @Expose
  @SerializedName("basicAuth")
  protected final @Nullable
  BasicAuth basicAuth;

  private transient @Nullable
  ServerAddress uri;


  public RemoteSource(@NotNull final String url, @Nullable final BasicAuth basicAuth) {
    this.url = url;
    this.basicAuth = basicAuth;
    // Parsing eagerly here makes a malformed URL fail at construction with BadUriException instead
    // of on the first request.
    getUri();
  }

  public RemoteSource(@NotNull final ServerAddress uri, @Nullable final BasicAuth basicAuth) {
    this.url = uri.toString();
    this.uri = uri;
    this.basicAuth = basicAuth;
  }


  protected abstract @NotNull
  String buildUrl(@NotNull final String method);


  public @NotNull Request newRequest(@NotNull final String method) {
    final ServerAddress u = getUri();
    final ServerAddress abs = new ServerAddress(u.getScheme(), u.getHost(), u.getPort(), buildUrl(method));

    final Request result = new Request(abs);
    if (this.basicAuth != null) {
      this.basicAuth.applyTo(result);
    }
    return result;
  }

  public static class BadUriException extends SnapshotException {
    public BadUriException(@NotNull final String invalidUri) {
      super("Bad URI: " + invalidUri);
    }
  }

  protected @NotNull ServerAddress getUri() {
    if (this.uri == null) {
      this.uri = ServerAddress.parse(this.url);
      if (this.uri == null) {
        throw new BadUriException(this.url);
      }
    }

    return this.uri;
  }


  public @NotNull String getUrl() {
    return this.url;
  }

  @Override
  public String toString() {
    return this.url;
  }


  public abstract @NotNull
  Icon getIcon(@NotNull ColumnSpec columnSpec);
}

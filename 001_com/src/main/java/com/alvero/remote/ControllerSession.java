/*
 * Bundles what a controller host needs over SSH: path settings (SshConfig), the SSH endpoint and
 * the credentials. RemoteController resolves and later closes the endpoint and pairs it with the
 * credentials to build its ConnectionSpec. The constructor and every setter reject null, keeping
 * all three fields non-null whenever they are set through code; the getter checks catch a null
 * that reached a field some other way.
 */
package com.alvero.remote;

import com.google.gson.annotations.SerializedName;
import com.alvero.remote2.Credentials;
import com.alvero.remote2.SshEndpoint;

import org.jetbrains.annotations.NotNull;

public class ControllerSession {
  @SerializedName("hostOptions")
  @NotNull
  private SshConfig hostOptions;
  /**
   * RemoteController calls resolve() on this endpoint in its constructor and close() on whatever
   * endpoint is set here when it closes.
   */
  @SerializedName("endPoint")
  @NotNull
  private SshEndpoint endPoint;
  /**
   * Typed as Credentials so any credential form fits; ConnectionProfile's default passes a
   * PasswordAuthParams.
   */
  @SerializedName("authParams")
  @NotNull
  private Credentials authParams;

  public ControllerSession(@NotNull SshConfig hostOptions, @NotNull SshEndpoint endPoint, @NotNull Credentials authParams) {
    if (hostOptions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (endPoint == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (authParams == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.hostOptions = hostOptions;
    this.endPoint = endPoint;
    this.authParams = authParams;
  }

  @NotNull
  public SshEndpoint getEndPoint() {
    SshEndpoint endPoint = this.endPoint;
    if (endPoint == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return endPoint;
  }

  public void setEndPoint(@NotNull SshEndpoint endPoint) {
    if (endPoint == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.endPoint = endPoint;
  }

  @NotNull
  public SshConfig getHostOptions() {
    SshConfig hostOptions = this.hostOptions;
    if (hostOptions == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return hostOptions;
  }

  public void setHostOptions(@NotNull SshConfig hostOptions) {
    if (hostOptions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.hostOptions = hostOptions;
  }

  @NotNull
  public Credentials getAuthParams() {
    Credentials authParams = this.authParams;
    if (authParams == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return authParams;
  }

  public void setAuthParams(@NotNull Credentials authParams) {
    if (authParams == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.authParams = authParams;
  }
}

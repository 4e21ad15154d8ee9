/*
 * Stores how to reach a broker: an SSH endpoint, an access path and an access token, all
 * serialized through Gson. The token is kept only in the string form produced by Base642.encode;
 * setToken encodes on the way in, while getTokenBytes and getToken decode a fresh copy on each
 * call. ConnectionProfile creates one with an empty path and token on port 80.
 */
package com.alvero.remote;

import com.google.gson.annotations.SerializedName;
import com.alvero.remote2.SshEndpoint;
import com.alvero.util2.Base642;
import com.alvero.support.StringUtils;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class RemoteAccess {
  @SerializedName("endPoint")
  @NotNull
  private SshEndpoint endPoint;
  @SerializedName("path")
  @NotNull
  String myPath;
  @SerializedName("token")
  @NotNull
  private String encodedToken;

  public RemoteAccess(@NotNull SshEndpoint endPoint, @NotNull String accessPath, @NotNull String accessToken) {
    if (endPoint == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (accessPath == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (accessToken == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.endPoint = endPoint;
    myPath = accessPath;
    // Routed through setToken so the constructor stores the token in the same encoded form as
    // later updates.
    setToken(accessToken);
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
  public byte[] getTokenBytes() {
    // Decodes anew on every call, so each caller owns the returned array and may clear it.
    byte[] tokenBytes = Base642.decode(encodedToken);
    if (tokenBytes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return tokenBytes;
  }

  @NotNull
  public String getToken() {
    byte[] tokenBytes = getTokenBytes();

    String token;
    try {
      // Conversion runs inside try so the decoded bytes are zeroed even if StringUtils.fromBytes
      // throws.
      token = StringUtils.fromBytes(tokenBytes);
    } finally {
      // Wipe the decoded secret from memory
      Arrays.fill(tokenBytes, (byte) 0);
    }

    if (token == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return token;
  }

  public void setToken(@NotNull String token) {
    if (token == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    encodedToken = Base642.encode(token);
  }

  @NotNull
  public String getPath() {
    String myPath = this.myPath;
    if (myPath == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return myPath;
  }

  public void setPath(@NotNull String myPath) {
    if (myPath == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.myPath = myPath;
  }

}

/*
 * Holds a connection broker's address, a path and an access token for saving with Gson. The token
 * field only ever holds the output of Crypto.xorEncodeString, so the saved JSON carries the
 * encoded form, and each read decodes it again.
 */
package com.alvero.v.ssh;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.connection.BrokerAddress;
import com.alvero.support.Crypto;
import com.alvero.support.Strings;

import java.util.Arrays;

public final class BrokerConfig {
  @Expose
  @SerializedName("endPoint")
  @NotNull
  private BrokerAddress endPoint;

  @Expose
  @SerializedName("token")
  @NotNull
  private String token;

  @Expose
  @SerializedName("path")
  @NotNull
  String myPath;

  public BrokerConfig(@NotNull BrokerAddress endPoint, @NotNull String path, @NotNull String token) {
    this.endPoint = endPoint;
    myPath = path;
    // Going through setToken keeps the plain token out of the field from construction on.
    setToken(token);
  }

  @NotNull
  public BrokerAddress getAddress() { return getEndPoint(); }

  public BrokerAddress getBrokerAddress() { return getEndPoint(); }

  public void setAddress(@NotNull BrokerAddress address) { setEndPoint(address); }

  @NotNull
  public BrokerAddress getEndPoint() {
    return endPoint;
  }

  public void setEndPoint(@NotNull BrokerAddress endPoint) {
    this.endPoint = endPoint;
  }

  @NotNull
  public byte[] getTokenBytes() {
    // Decodes the stored field on every call instead of caching plain bytes.
    return Crypto.xorDecodeToBytes(token);
  }

  @NotNull
  public String getToken() {
    byte[] views = getTokenBytes();
    try {
      return Strings.bytesToString(views);
    } finally {
      // The finally block zeroes the decoded bytes even when the conversion throws; the returned
      // String itself cannot be wiped.
      Arrays.fill(views, (byte) 0);
    }
  }

  public String getAuthToken() { return getToken(); }

  public String getAccessToken() { return getToken(); }

  public void setToken(@NotNull String token) {
    this.token = Crypto.xorEncodeString(token);
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  public void setPath(@NotNull String path) {
    myPath = path;
  }
}

/*
 * Holds a user name and an encoded password, persisted through Gson, and turns them into a cached
 * HTTP Basic Authorization header on a Request.
 */
package com.alvero.youmonitor.i.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Crypto;
import com.alvero.support.Strings;
import com.alvero.support.http.Request;

import java.util.Arrays;
import java.util.Base64;

public final class BasicAuth {
  @Expose
  @SerializedName("user")
  private final @NotNull
  String user;

  @Expose
  @SerializedName("password")
  private final @NotNull
  String password;

  /**
   * Transient, so Gson never writes it; after loading it is empty and gets rebuilt on first use.
   */
  private transient @Nullable
  String authHeader;

  public BasicAuth(@NotNull final String user, @NotNull final byte[] passwordBytes) {
    this.user = user;
    // Only the output of Crypto.xorEncodeToString is kept. The caller's array is zero-filled
    // afterwards, so its contents are gone once this constructor returns.
    this.password = Crypto.xorEncodeToString(passwordBytes);
    Arrays.fill(passwordBytes, (byte) 0);
  }

  public final @NotNull byte[] getPasswordBytes() {
    return Crypto.xorDecodeToBytes(this.password);
  }


  public @NotNull String getUser() {
    return user;
  }


  private @NotNull
  String buildAuthHeader() {
    if (this.authHeader == null) {
      final String prefixStr = getUser() + ":";
      final byte[] password = getPasswordBytes();

      final byte[] prefixBytes = Strings.toBytes(prefixStr);
      final byte[] prefixAndPassword = new byte[prefixBytes.length + password.length];
      System.arraycopy(prefixBytes, 0, prefixAndPassword, 0, prefixBytes.length);
      System.arraycopy(password, 0, prefixAndPassword, prefixBytes.length, password.length);

      // Base64 of "user:password". For user "bob" and password "pw" as ASCII bytes, the header is
      // "Basic Ym9iOnB3".
      this.authHeader = "Basic " + Base64.getEncoder().encodeToString(prefixAndPassword);

      Arrays.fill(password, (byte) 0);
      Arrays.fill(prefixAndPassword, (byte) 0);
    }

    return this.authHeader;
  }


  void applyTo(@NotNull final Request request) {
    request.setHeader("Authorization", buildAuthHeader());
  }
}

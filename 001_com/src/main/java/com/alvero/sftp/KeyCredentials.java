/*
 * Holds a user name, a key and a key passphrase for SSH authentication, serialized by Gson under
 * the names user, key and passPhrase. The passphrase is kept only in the form returned by
 * Crypto.encode and is decoded again on each getPassPhrase call. copy and duplicate build a new
 * instance from the decoded bytes.
 */
package com.alvero.sftp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.support.Crypto;
import com.alvero.connection.AuthParams;

import java.util.Arrays;

public final class KeyCredentials implements AuthParams {
  @Expose
  @SerializedName("user")
  @NotNull
  private String user;
  @SerializedName("key") @Expose @NotNull public final String key;
  /** Encoded key passPhrase */
  @Expose @SerializedName("passPhrase") @NotNull private final String passPhrase;

  /**
   * The caller's passPhrase array is zeroed after encoding, so the caller must not read it again
   * after this call.
   */
  public KeyCredentials(@NotNull String user, @NotNull String key, @NotNull byte[] passPhrase) {
    this.user = user;
    this.key = key;
    this.passPhrase = Crypto.encode(passPhrase);
    Arrays.fill(passPhrase, (byte) 0);
  }

  /** @return secret passphrase in clear text */
  @NotNull
  public byte[] getPassPhrase() {
    byte[] r = Crypto.xorDecodeToBytes(passPhrase);
    if (r != null) return r;
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  @NotNull
  public String getUser() {
    String r = user;
    if (r != null) return r;
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public void setUser(@NotNull String user) {
    this.user = user;
  }

  @NotNull
  public KeyCredentials duplicate() {
    // getPassPhrase returns a fresh decoded array, which the new instance's constructor encodes
    // and then zeroes.
    return new KeyCredentials(user, key, getPassPhrase());
  }

  @Override
  @NotNull
  public AuthParams copy() {
    KeyCredentials r = duplicate();
    if (r != null) return r;
    throw new IllegalStateException("Method must not return null");
  }
}

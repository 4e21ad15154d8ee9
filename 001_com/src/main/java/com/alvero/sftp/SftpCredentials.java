/*
 * Holds SFTP login data for Gson serialization: a user, a key and a pass phrase kept only in its
 * Base642-encoded form. The constructor encodes the supplied bytes and then zeroes the caller's
 * array, while getPassPhraseBytes decodes a fresh array on each call.
 */
package com.alvero.sftp;

import com.google.gson.annotations.SerializedName;
import com.alvero.remote.Credentials;
import com.alvero.util2.Base642;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class SftpCredentials implements Credentials {
	@SerializedName("user") @NotNull private String user;
	@SerializedName("key") @NotNull public final String key;
	/**
	 * Encoded form of the pass phrase.
	 */
	@SerializedName("passPhrase") @NotNull private final String passPhrase;

	/**
	 * @param passPhrase raw bytes. The array is cleared after construction.
	 */
	public SftpCredentials(@NotNull String user, @NotNull String key, @NotNull byte[] passPhrase) {
		this.user = user;
		this.key = key;
		this.passPhrase = Base642.encode(passPhrase);
		// After construction the caller's array is all zeros, so it must not be read again.
		Arrays.fill(passPhrase, (byte) 0);
	}

	@NotNull
	public final byte[] getPassPhraseBytes() {
		byte[] bytes = Base642.decode(this.passPhrase);
		return bytes;
	}

	@Override @NotNull
	public String getUser() {
		String result = user;
		return result;
	}

	@Override
	public void setUser(@NotNull String user) {
		this.user = user;
	}

	@NotNull
	public SftpCredentials duplicate() {
		// The decoded bytes passed here are zeroed by the constructor once re-encoded.
		return new SftpCredentials(user, key, getPassPhraseBytes());
	}

	@Override @NotNull
	public Credentials copy() {
		SftpCredentials c = duplicate();
		return c;
	}
}

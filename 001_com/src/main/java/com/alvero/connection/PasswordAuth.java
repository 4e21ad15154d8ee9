/*
 * Holds a user name and a password kept only in encoded form through Crypto. The constructor
 * encodes the caller's byte array and then zeroes it, and getPassword decodes a fresh array on
 * every call. copy and copyCredentials build a new instance from such a decoded array.
 */
package com.alvero.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.support.Crypto;

import java.util.Arrays;

public final class PasswordAuth implements AuthParams
{
    @SerializedName("user")        @Expose private @NotNull String user;
    @SerializedName("password")    @Expose private final @NotNull String encryptedPassword;

    public PasswordAuth(@NotNull String user, @NotNull byte[] password)
    {
        this.user = user;
        encryptedPassword = Crypto.xorEncodeToString(password);
        // wipe the caller's plain-text copy
        Arrays.fill(password, (byte)0);
    }

    public final @NotNull byte[] getPassword()
    {
        return Crypto.xorDecodeToBytes(encryptedPassword);
    }

    @Override
    public @NotNull String getUser()
    {
        return user;
    }

    @Override
    public void setUser(@NotNull String user)
    {
        this.user = user;
    }

    public @NotNull PasswordAuth copyCredentials()
    {
        // The decoded array is zeroed by the constructor once it has been encoded again.
        return new PasswordAuth(user, getPassword());
    }

    @Override
    public @NotNull AuthParams copy()
    {
        return copyCredentials();
    }
}

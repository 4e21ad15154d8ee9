/*
 * Holds a user name and password for HTTP Basic authentication, which Gson serializes as 'user'
 * and 'password', and adds the matching Authorization header to requests. The password is kept
 * only in Base642-encoded form, and the header is built once and cached.
 */
package com.alvero.youmonitor.i.repository;

import com.google.gson.annotations.SerializedName;
import com.alvero.util2.Base642;
import com.alvero.support.StringUtils;
import com.alvero.support.http.HttpRequest;

import java.util.Arrays;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BasicAuth {
    @SerializedName("user")
    @NotNull
    private final String username;
    @SerializedName("password")
    @NotNull
    private final String password;
    @Nullable
    private transient String authHeader;

    public BasicAuth(@NotNull String username, @NotNull byte[] password) {
        this.username = username;
        this.password = Base642.encode(password);
        // Zeroes the caller's array, so callers cannot reuse those bytes after construction.
        Arrays.fill(password, (byte) 0);
    }

    @NotNull
    public final byte[] getPasswordBytes() {
        return Base642.decode(password);
    }

    @NotNull
    public String getUser() {
        return username;
    }

    @NotNull
    private String buildAuthHeader() {
        if (authHeader == null) {
            String user = getUser();
            byte[] password = getPasswordBytes();
            byte[] prefix = StringUtils.toBytes(user + ":");
            byte[] data = new byte[prefix.length + password.length];
            System.arraycopy(prefix, 0, data, 0, prefix.length);
            System.arraycopy(password, 0, data, prefix.length, password.length);
            authHeader = "Basic " + Base64.getEncoder().encodeToString(data);
            // Clears the decoded password and the joined buffer once the header string has been
            // built.
            Arrays.fill(password, (byte) 0);
            Arrays.fill(data, (byte) 0);
        }
        return authHeader;
    }

    void addAuthorizationHeader(@NotNull HttpRequest request) {
        request.addHeader("Authorization", buildAuthHeader());
    }
}

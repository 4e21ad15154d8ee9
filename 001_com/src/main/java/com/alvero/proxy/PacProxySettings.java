/*
 * Wraps the address of a proxy auto-configuration script as an immutable value, stored in JSON
 * under pacScriptUrl.
 */
package com.alvero.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

public class PacProxySettings {
    @Expose
    @SerializedName("pacScriptUrl")
    @NotNull
    private final String pacScriptUrl;

    /**
     * Gson builds instances through this constructor, so a missing key leaves the address as an
     * empty string.
     */
    PacProxySettings() {
        this("");
    }

    public PacProxySettings(@NotNull String pacScriptUrl) {
        this.pacScriptUrl = pacScriptUrl;
    }

    @NotNull
    public String getPacScriptUrl() {
        final String pacScriptUrl = this.pacScriptUrl;
        if (pacScriptUrl == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return pacScriptUrl;
    }
}

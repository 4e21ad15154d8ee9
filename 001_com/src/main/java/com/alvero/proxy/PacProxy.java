/*
 * Holds the location of a PAC script, which Gson serializes as pacScriptUrl; the no-argument
 * constructor supplies an empty string.
 */
package com.alvero.proxy;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class PacProxy {
    @SerializedName("pacScriptUrl")
    @NotNull private final String url;

    PacProxy() {
        this("");
    }

    public PacProxy(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    public String getUrl() {
        return url;
    }
}

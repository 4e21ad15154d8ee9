/*
 * Lists the four proxy modes, each with a JSON name used for storage and a display label returned
 * by toString.
 */
package com.alvero.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.support.JsonConfig;

public enum ProxyType {
    @Expose
    @SerializedName("pac")
    PAC_PROXY("Proxy Auto Configuration"),
    @Expose
    @SerializedName("detect")
    DETECT_PROXY("Detect Automatically"),
    @Expose
    @SerializedName("manual")
    MANUAL_PROXY("Manual"),
    @Expose
    @SerializedName("no_proxy")
    NO_PROXY("Do Not Use Proxy");

    @NotNull
    private final String label;

    private ProxyType(@NotNull String label) {
        this.label = label;
    }

    @NotNull
    public String getSerializedName() {
        // Gson writes an enum as a JSON string, so the result keeps its surrounding double quotes,
        // for example "manual" quotes included for MANUAL_PROXY.
        final String name = JsonConfig.COMPACT_GSON.toJson(this);
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }

    @Override
    public String toString() {
        return label;
    }
}

/*
 * Lists three product kinds whose JSON names are yjp, ym and ynp through Gson SerializedName.
 * toJsonName returns JsonUtils' serialization of the constant, and the is methods test identity
 * with one constant each.
 */
package com.alvero.p;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.ag.e.JsonUtils;
import com.alvero.annotations.NotNull;

public enum ProductType {
    @Expose @SerializedName("yjp") YJP,
    @Expose @SerializedName("ym") YM,
    @Expose @SerializedName("ynp") YNP;

    public boolean isYjp() {
        return this == YJP;
    }

    public boolean isYm() {
        return this == YM;
    }

    public boolean isYnp() {
        return this == YNP;
    }

    @NotNull
    public String toJsonName() {
        return JsonUtils.toJson(this);
    }
}

/*
 * Holds one class name and its running invocation count, written by Gson as "class" and "count".
 */
package com.alvero.statistics;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

class InvocationCount {

    @SerializedName(value = "class")
    @NotNull
    public final String className;

    @SerializedName(value = "count")
    public int invocationCount;

    public InvocationCount(@NotNull String className) {
        this.className = className;
    }

}

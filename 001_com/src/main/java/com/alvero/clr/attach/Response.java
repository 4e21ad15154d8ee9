/*
 * Generic reply holding an error message and a typed result, either of which may be null. The type
 * bound limits results to ResultBase subclasses such as BooleanResult or VmInfosResult.
 */
package com.alvero.clr.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.clr.JsonSerialized;

import org.jetbrains.annotations.Nullable;

/**
 * JSON-serialized message.
 **/
@JsonSerialized
public class Response<T extends ResultBase> {

    @SerializedName("error")
    public final @Nullable String error;

    @SerializedName("result")
    public final @Nullable T result;

    public Response(@Nullable String error, @Nullable T result) {
        this.error = error;
        this.result = result;
    }
}

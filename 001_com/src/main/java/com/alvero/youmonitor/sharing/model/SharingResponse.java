/*
 * Envelope holding either a payload as a raw JSON tree or a ServiceError; each factory sets
 * exactly one and leaves the other null. ofMessage converts a SharingMessage to a JsonElement with
 * the caller's Gson, and parseMessage converts it back into whatever SharingMessage type the
 * caller names, since the envelope records no payload type.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.sharing.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SharingResponse {

    @SerializedName("message")
    @Nullable
    private final JsonElement message;

    @SerializedName("error")
    @Nullable
    private final ServiceError error;

    private SharingResponse(@Nullable JsonElement message, @Nullable ServiceError error) {
        this.message = message;
        this.error = error;
    }

    /**
     * Copies the ErrorCode's message and code into a ServiceError.
     */
    @NotNull
    public static SharingResponse fromErrorCode(@NotNull ErrorCode errorCode) {
        return ofError(errorCode.message, errorCode.code);
    }

    @NotNull
    public static SharingResponse ofError(@NotNull String message, int errorCode) {
        return new SharingResponse(null, new ServiceError(message, errorCode));
    }

    @NotNull
    public static SharingResponse ofMessage(@NotNull SharingMessage message, @NotNull Gson gson) {
        return new SharingResponse(gson.toJsonTree(message), null);
    }

    @Nullable
    public ServiceError getError() {
        return error;
    }

    /**
     * Returns null when the envelope carries an error or no payload; the caller must name the type
     * that was serialized, as Gson maps the tree onto the given class.
     */
    @Nullable
    public <T extends SharingMessage> T parseMessage(@NotNull Class<T> resultType, @NotNull Gson gson) {
        return message == null ? null : gson.fromJson(message, resultType);
    }
}

/*
 * Carries a process id and an options string, written as a JSON object with the keys "pid" and
 * "options". Both values are fixed at construction and have no getters.
 */
package com.alvero.clr.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.clr.JsonSerialized;

import org.jetbrains.annotations.NotNull;

/**
 * JSON-serialized message.
 **/
@JsonSerialized
public class AttachRequest {

    @SerializedName("pid")
    private final int pid;

    @SerializedName("options")
    private final @NotNull String options;

    public AttachRequest(final int pid, @NotNull final String options) {
        this.pid = pid;
        this.options = options;
    }
}

/*
 * Wraps a single options string, sent under the JSON key "options". It is set once in the
 * constructor and has no accessor.
 */
package com.alvero.clr.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.clr.JsonSerialized;

import org.jetbrains.annotations.NotNull;

/**
 * JSON-serialized message.
 **/
@JsonSerialized
public class OptionsRequest {

    @SerializedName("options")
    private final @NotNull String options;

    public OptionsRequest(@NotNull final String options) {
        this.options = options;
    }
}

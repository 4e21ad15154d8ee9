/*
 * A result carrying an array of VmInfo entries under the JSON key "vmInfos". The constructor
 * stores the given array reference without copying it.
 */
package com.alvero.clr.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.attach.VmInfo;
import com.alvero.clr.JsonSerialized;

import org.jetbrains.annotations.NotNull;

/**
 * JSON-serialized message.
 **/
@JsonSerialized
public class VmInfosResult extends ResultBase {

    @SerializedName("vmInfos")
    public @NotNull VmInfo[] vmInfos;

    public VmInfosResult(@NotNull VmInfo[] vmInfos) {
        this.vmInfos = vmInfos;
    }
}

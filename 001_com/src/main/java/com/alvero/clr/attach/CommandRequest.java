/*
 * Request envelope with one nullable field per command, each serialized under its own JSON key. A
 * sender fills in the field for the command it wants to issue. Commands that need no arguments use
 * an EmptyMessage. Attach carries a pid and options, and the two enable commands carry an
 * OptionsRequest.
 */
package com.alvero.clr.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.clr.JsonSerialized;

import org.jetbrains.annotations.Nullable;

/**
 * JSON-serialized message.
 **/
@JsonSerialized
public class CommandRequest {

    @SerializedName("attachToVm")
    public @Nullable
    AttachRequest attachRequest;

    @SerializedName("getVmInfos")
    public @Nullable
    EmptyMessage vmInfosRequest;

    @SerializedName("iisIsInstalled")
    public @Nullable
    EmptyMessage iisIsInstalledRequest;

    @SerializedName("iisIsProfilingEnabled")
    public @Nullable
    EmptyMessage iisProfilingEnabledRequest;

    @SerializedName("iisProfilingDisable")
    public @Nullable
    EmptyMessage iisProfilingDisableRequest;

    /**
     * Unlike the other IIS fields, enabling takes an OptionsRequest, so an options string travels
     * with the command.
     */
    @SerializedName("iisProfilingEnable")
    public @Nullable
    OptionsRequest iisProfilingEnableRequest;

    @SerializedName("enableGlobalProfiling")
    public @Nullable
    OptionsRequest enableGlobalProfilingRequest;

    @SerializedName("disableGlobalProfiling")
    public @Nullable
    EmptyMessage disableGlobalProfilingRequest;

    @SerializedName("isGlobalProfilingEnabled")
    public @Nullable
    EmptyMessage isGlobalProfilingEnabledRequest;

    @SerializedName("isAgentRegistered")
    public @Nullable
    EmptyMessage isAgentRegisteredRequest;

    @SerializedName("isEtwSessionRunning")
    public @Nullable
    EmptyMessage isEtwSessionRunningRequest;
}

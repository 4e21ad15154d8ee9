/*
 * Immutable request to attach to a process, serialized with Gson: the target pid, an optional
 * options string, and optional paths of the 32-bit and 64-bit Java executables. Each field is set
 * once in the constructor and only read through getters afterwards.
 */
package com.alvero.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable2;

public class AttachRequest
{
    @SerializedName("pid")     @Expose private final int pid;
    @SerializedName("options") @Expose private final @Nullable2 String options;
    @SerializedName("java32")  @Expose private final @Nullable2 String java32Path;
    @SerializedName("java64")  @Expose private final @Nullable2 String java64Path;

    public AttachRequest(int pid, @Nullable2 String options, @Nullable2 String java32Path, @Nullable2 String java64Path)
    {
        this.pid = pid;
        this.options = options;
        this.java32Path = java32Path;
        this.java64Path = java64Path;
    }

    public @Nullable2 String getOptions()
    {
        return options;
    }

    public int getPid()
    {
        return pid;
    }

    public @Nullable2 String getJava32Path()
    {
        return java32Path;
    }

    public @Nullable2 String getJava64Path()
    {
        return java64Path;
    }
}

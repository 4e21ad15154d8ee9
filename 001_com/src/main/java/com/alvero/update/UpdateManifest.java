/*
 * Data holder describing the running installation, its version, CPU architecture, OS and product,
 * plus the path of the updates JSON resource. Fields are nullable so Gson can fill them one by
 * one, while the full constructor requires every value.
 */
package com.alvero.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.license.ProductType;
import com.alvero.support.CpuArch;
import com.alvero.support.Platform;
import com.alvero.util2.ProfilerVersion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("NullableProblems")
public class UpdateManifest {
    /**
     * Constant starting with a slash; nothing else in this class reads it.
     */
    @NotNull
    public static final String updatesJsonPath = "/updates.json";

    @Expose
    @SerializedName("version")
    @Nullable
    public ProfilerVersion version;

    /**
     * Written and read as a bare name string when CpuArchTypeAdapter is registered for CpuArch.
     */
    @Expose
    @SerializedName("cpuArch")
    @Nullable
    public CpuArch cpuArch;

    @Expose
    @SerializedName("os")
    @Nullable
    public Platform os;

    @Expose
    @SerializedName("product")
    @Nullable
    public ProductType product;

    /**
     * Leaves every field null until Gson or the caller fills it.
     */
    public UpdateManifest() {
    }

    public UpdateManifest(@NotNull ProfilerVersion version, @NotNull CpuArch cpuArch, @NotNull Platform os, @NotNull ProductType product) {
        this.version = version;
        this.cpuArch = cpuArch;
        this.os = os;
        this.product = product;
    }
}

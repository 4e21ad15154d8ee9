/*
 * Settings for reaching an instance through AWS SSM, serialized with Gson: instance id, region and
 * profile, each defaulting to an empty string. Transport passes the instance id as --target and
 * adds --region and --profile only when they are not blank.
 */
package com.alvero.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

public class AwsTunnelSettings
{
    @SerializedName("instanceId") @Expose private @NotNull String instanceId = "";
    @SerializedName("region")     @Expose private @NotNull String region = "";
    @SerializedName("profile")    @Expose private @NotNull String profile = "";

    public AwsTunnelSettings() {}

    public @NotNull String getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(@NotNull String instanceId)
    {
        this.instanceId = instanceId;
    }

    public @NotNull String getRegion()
    {
        return region;
    }

    public void setRegion(@NotNull String region)
    {
        this.region = region;
    }

    public @NotNull String getProfile()
    {
        return profile;
    }

    public void setProfile(@NotNull String profile)
    {
        this.profile = profile;
    }

    /** The extra AWS CLI option of the connection pages: the profile. */
    public @NotNull String getExtraOptions() { return getProfile(); }

    /**
     * Writes the profile, so the extra options and the profile are always the same value.
     */
    public void setExtraOptions(@NotNull String extraOptions) { setProfile(extraOptions); }
}

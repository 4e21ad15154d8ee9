/*
 * Plain data holder describing an offered update: whether one is available, whether it is major,
 * its version, and links to the change list and the download. Each field maps to the JSON key of
 * the same name, and objects are filled either by Gson through the no-argument constructor or
 * directly through the full constructor.
 */
package com.alvero.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.util2.ProfilerVersion;

import org.jetbrains.annotations.Nullable;

public class UpdateDescriptor {
    @Expose
    @SerializedName("available")
    public boolean available;

    @Expose
    @SerializedName("major")
    public boolean major;

    /**
     * May be null, for instance when the JSON carries no version key.
     */
    @Expose
    @SerializedName("version")
    @Nullable
    public ProfilerVersion version;

    @Expose
    @SerializedName("changesUrl")
    @Nullable
    public String changesUrl;

    /**
     * May be null; nothing in this class ties it to available being true.
     */
    @Expose
    @SerializedName("downloadUrl")
    @Nullable
    public String downloadUrl;

    public UpdateDescriptor() {
    }

    public UpdateDescriptor(boolean available,
                            boolean major,
                            @Nullable ProfilerVersion version,
                            @Nullable String changesUrl,
                            @Nullable String downloadUrl)
    {
        this.available = available;
        this.major = major;
        this.version = version;
        this.changesUrl = changesUrl;
        this.downloadUrl = downloadUrl;
    }
}

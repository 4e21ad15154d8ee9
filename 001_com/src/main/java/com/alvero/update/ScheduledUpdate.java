/*
 * Persists a pending update as a small JSON marker file. save serializes the installer file name,
 * its checksum and whether the installer was started, and load reads them back, returning null for
 * missing, unparsable or incomplete markers. Both go through markerFile, whose name is built from
 * the default product's serial name and the major.minor version, so a marker written under another
 * product or version is not found.
 */
package com.alvero.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.AgentSettings;
import com.alvero.license.LicenseFactory;
import com.alvero.support.FileUtils;
import com.alvero.util2.VersionHolder;
import com.alvero.support.StringUtils;
import com.alvero.util2.json.JsonSupport;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Update marker, stored as a JSON file in {@link AgentSettings#configDir}.
 */
class ScheduledUpdate {
    /**
     * Required: load rejects a marker where this is null or empty.
     */
    @NotNull
    @Expose
    @SerializedName("file")
    String fileName;

    @NotNull
    @Expose
    @SerializedName("checksum")
    String checksum;

    /**
     * Stored under the JSON key installerWasLaunched; stays false when the key is absent.
     */
    @Expose
    @SerializedName("installerWasLaunched")
    boolean installerLaunched;

    /**
     * No-argument constructor that Gson can use when deserializing.
     */
    ScheduledUpdate() {
    }

    @SuppressWarnings("WeakerAccess")
    ScheduledUpdate(@NotNull String fileName, @NotNull String checksum, boolean installerLaunched) {
        this.fileName = fileName;
        this.checksum = checksum;
        this.installerLaunched = installerLaunched;
    }

    /**
     * Returns null when the marker file cannot be read, when parsing throws anything (caught and
     * logged), or when fileName or checksum is empty.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    static ScheduledUpdate load() {
        String text = FileUtils.readTextOrNull(markerFile());
        if (text == null) {
            return null;
        }
        ScheduledUpdate u;
        try {
            u = JsonSupport.gson.fromJson(text, ScheduledUpdate.class);
        } catch (Throwable e) {
            Log.error("Failed to parse update marker: " + text, e);
            return null;
        }
        // Gson returns null for empty input, so u itself must be checked as well as its two
        // required fields.
        if (u == null || StringUtils.isEmpty(u.fileName) || StringUtils.isEmpty(u.checksum)) {
            Log.error("Invalid update marker: " + text);
            return null;
        }
        return u;
    }

    /**
     * Write failures are logged and swallowed, so the caller cannot tell whether the marker was
     * stored.
     */
    void save() {
        try {
            FileUtils.writeText(markerFile(), JsonSupport.gson.toJson(this));
        } catch (IOException e) {
            Log.error("failed to write update marker", e);
        }
    }

    @NotNull
    static File markerFile() {
        String productName = LicenseFactory.getDefaultProduct().serialName();
        String version = VersionHolder.getVersion().getMajorMinor();
        // For example, serial name p and version 2.4 give update_p_2.4.json inside the config
        // directory.
        return new File(AgentSettings.configDir, "update_" + productName + "_" + version + ".json");
    }
}

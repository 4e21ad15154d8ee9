/*
 * Persists the pending-update record as compact JSON in a file under SnapshotPaths.YJP_DIR whose
 * name holds the default product code and the patch version. load returns null when the file is
 * missing, cannot be parsed, or lacks file or checksum. save overwrites the file and only logs a
 * write error. UpdateInstaller uses installerLaunched to tell a first attempt from the start that
 * follows it.
 */
package com.alvero.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.SnapshotPaths;
import com.alvero.VersionInfo;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.license.LicenseUtil;
import com.alvero.support.FileUtils;
import com.alvero.support.JsonConfig;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

import java.io.File;
import java.io.IOException;

class UpdateMarker {
    @Expose
    @SerializedName("file")
    @NotNull
    String file;

    @Expose
    @SerializedName("checksum")
    @NotNull
    String checksum;

    /**
     * Stored in JSON under the key installerWasLaunched.
     */
    @Expose
    @SerializedName("installerWasLaunched")
    boolean installerLaunched;

    /**
     * Used by Gson when parsing; fields stay null until they are filled from JSON.
     */
    UpdateMarker() { }

    UpdateMarker(@NotNull String file, @NotNull String checksum, boolean installerLaunched) {
        this.file = file;
        this.checksum = checksum;
        this.installerLaunched = installerLaunched;
    }

    @Nullable2
    static UpdateMarker load() {
        File markerPath = markerFile();
        String content = FileUtils.readTextOrNull(markerPath);
        if (content == null) {
            return null;
        }
        UpdateMarker marker;
        try {
            marker = JsonConfig.COMPACT_GSON.fromJson(content, UpdateMarker.class);
        } catch (Throwable e) {
            Logger2.error("Failed to parse update marker: " + content, e);
            return null;
        }
        // blank content parses to null
        if (marker != null && !Strings.isEmpty(marker.file) && !Strings.isEmpty(marker.checksum)) {
            return marker;
        }
        Logger2.error("Invalid update marker: " + content);
        return null;
    }

    void save() {
        try {
            FileUtils.writeText(markerFile(), JsonConfig.COMPACT_GSON.toJson(this));
        } catch (IOException e) {
            Logger2.error("failed to write update marker", e);
        }
    }

    @NotNull
    static File markerFile() {
        // Each product code and patch version gets its own marker file.
        return new File(SnapshotPaths.YJP_DIR, "update_" + LicenseUtil.getDefaultProduct().getCode() + "_" +
                VersionInfo.getVersion().getPatch() + ".json");
    }
}

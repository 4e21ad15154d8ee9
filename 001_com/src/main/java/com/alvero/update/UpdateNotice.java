/*
 * Carries an update announcement: the constructor builds the message once, for example "A new
 * version 2.1 is available." followed by a newline and an HTML "Learn more" link with a full stop
 * when a download URL is given. The setters change only the UpdateBlocker held in details and
 * leave the message as built. The checksum and revision are stored unchanged for other code in the
 * package.
 */
package com.alvero.update;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.AppVersion;
import com.alvero.support.net.ServerAddress;

public class UpdateNotice implements Notice {
    @NotNull
    final String message;
    @NotNull
    final UpdateBlocker details;
    @Nullable2
    final String checksum;
    final int revision;

    public UpdateNotice(@NotNull AppVersion version, @Nullable2 String downloadUrl, @Nullable2 ServerAddress platform,
                        @Nullable2 String checksum, int revision) {
        StringBuilder sb = new StringBuilder();
        sb.append("A new version ").append(version.getVersionString()).append(" is available.");
        if (downloadUrl != null) {
            sb.append("\n");
            sb.append(makeLink(downloadUrl, "Learn more"));
            sb.append(".");
        }
        message = sb.toString();
        details = new UpdateBlocker(platform);
        this.checksum = checksum;
        this.revision = revision;
    }

    public void setDownloadUrl(@Nullable2 String downloadUrl) {
        details.blockReason = downloadUrl;
    }

    public void setPlatform(@Nullable2 ServerAddress platform) {
        details.source = platform;
    }

    @NotNull
    private String makeLink(@NotNull String url, @NotNull String text) {
        // The url and text are inserted into the anchor as given.
        return "<a href=\"" + url + "\">" + text + "</a>";
    }
}

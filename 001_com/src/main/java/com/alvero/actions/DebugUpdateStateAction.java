/*
 * Debug popup menu whose entries each push a canned update-check result into an UpdateChecker, so
 * the UI's reaction to every update state can be triggered by hand. The checker is built once from
 * the injected ServiceComponent and shared by all entries through the inner class. The entry list
 * is rebuilt on every prepare, and each result is produced by a Supplier only when its entry is
 * performed.
 */
package com.alvero.actions;

import com.alvero.VersionInfo;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.support.net.ServerAddress;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.SiteLinks;
import com.alvero.update.DownloadProgress;
import com.alvero.update.MalformedUpdateContent;
import com.alvero.update.Notice;
import com.alvero.update.UpToDateResult;
import com.alvero.update.UpdateChecker;
import com.alvero.update.UpdateCheckFailed;
import com.alvero.update.UpdateNotice;
import com.alvero.update.UpdateSkipped;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.function.Supplier;

public final class DebugUpdateStateAction extends ActionGroup {

    private final @NotNull UpdateChecker updater;

    public DebugUpdateStateAction(final @NotNull ServiceComponent directory) {
        updater = new UpdateChecker(directory);

        setDisplayMode(PopupStyle.POPUP);
        setName("Debug auto update state");
    }

    @Override
    public void prepare(final @NotNull ActionContext context) {
        // Clearing first keeps repeated prepares from stacking duplicate entries.
        clear();
        add(new UpdateStateItem("Up to date", () -> UpToDateResult.INSTANCE));
        // Despite its name, createUpToDateResult yields an UpdateNotice, used here for the
        // no-download update case.
        add(new UpdateStateItem("Update - no download", DebugUpdateStateAction::createUpToDateResult));
        add(new UpdateStateItem("Update - with download", () -> createUpdateResult(null)));
        add(new UpdateStateItem("Update - auto update error", () -> createUpdateResult("no write access")));
        addSeparator();
        add(new UpdateStateItem("Download completed", UpdateSkipped::new));
        add(new UpdateStateItem("Download in progress", () -> new DownloadProgress(1024)));
        add(new UpdateStateItem("Connection failed", () -> new UpdateCheckFailed(UpdateChecker.FAILED, new IOException())));
        add(new UpdateStateItem("Resource missing", () -> new UpdateCheckFailed(UpdateChecker.FAILED, new FileNotFoundException())));
        add(new UpdateStateItem("Malformed content", () -> new MalformedUpdateContent(SiteLinks.toSiteLink(""), "abc")));
        setEnabled(size() > 0);
    }

    /**
     * Same as createUpdateResult except that the download page and the following string are null
     * and the last argument is 0.
     */
    private @NotNull static UpdateNotice createUpToDateResult() {
        return new UpdateNotice(
            VersionInfo.getVersion(),
            SiteLinks.toSiteUrl(""),
            null,
            null,
            0
        );
    }

    private @NotNull static UpdateNotice createUpdateResult(final @Nullable String downloadAccessError) {
        final ServerAddress downloadPage = SiteLinks.toSiteLink("");
        final UpdateNotice result = new UpdateNotice(
            VersionInfo.getVersion(),
            SiteLinks.toSiteUrl(""),
            downloadPage,
            "",
            1024
        );
        // With a null error, the download url gets null and the platform gets the download page;
        // with an error text, the text goes to setDownloadUrl and the platform is null. So the two
        // menu entries differ only in these two fields.
        result.setDownloadUrl(downloadAccessError);
        result.setPlatform(downloadAccessError != null ? null : downloadPage);
        return result;
    }

    private final class UpdateStateItem extends AppAction {

        /**
         * Called on each perform rather than once at construction.
         */
        private final @NotNull Supplier<Notice> stateSupplier;

        private UpdateStateItem(
            final @NotNull String name,
            final @NotNull Supplier<Notice> stateSupplier
        ) {
            this.stateSupplier = stateSupplier;

            setName(name);
        }

        @Override
        public void perform(final @NotNull ActionContext context) {
            updater.publish(stateSupplier.get());
        }
    }
}

/*
 * Popup group that offers canned update states and hands the chosen one to an UpdateChecker
 * through handleResult, so each update outcome can be shown without a real check. beforeAction
 * rebuilds the items each time the group is about to appear; every item holds a Supplier, so a
 * state object is only built when its item is chosen. The private static builders assemble
 * UpdateAvailableState values from VersionHolder and SiteUrls.
 */
package com.alvero.actions;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.GroupMode;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.update.DownloadCompletedState;
import com.alvero.update.DownloadProgressState;
import com.alvero.update.MalformedContentState;
import com.alvero.update.UpToDateState;
import com.alvero.update.UpdateAvailableState;
import com.alvero.update.UpdateChecker;
import com.alvero.update.UpdateErrorState;
import com.alvero.update.UpdateState;
import com.alvero.util2.SiteUrls;
import com.alvero.util2.VersionHolder;
import com.alvero.util2.net.SitePage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateStateAction extends ActionGroup {

  /**
   * Receives every state an item produces; the inner StateItem class reads it from its enclosing
   * instance.
   */
  @NotNull
  private final UpdateChecker stateSink;

  public UpdateStateAction(@NotNull UpdateChecker stateSink) {
    if (stateSink == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.stateSink = stateSink;
    setMode(GroupMode.POPUP);
    setText("Debug auto update state");
  }

  @Override
  public void beforeAction(@NotNull ActionContext actionContext) {
    if (actionContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Clearing first keeps repeated openings from stacking duplicate items.
    clear();
    add(new StateItem("Up to date", () -> new UpToDateState()));
    add(new StateItem("Major update", UpdateStateAction::majorUpdateState));
    add(new StateItem("Minor update - no download", UpdateStateAction::minorUpdateState));
    // Same builder for both items: a null error keeps the download page, while "no write access"
    // records an auto-update error and clears the page.
    add(new StateItem("Minor update - with download", () -> minorUpdateWithDownloadState(null)));
    add(new StateItem("Minor update - auto update error", () -> minorUpdateWithDownloadState("no write access")));
    addSeparator();
    add(new StateItem("Download completed", () -> new DownloadCompletedState()));
    add(new StateItem("Download in progress", () -> new DownloadProgressState(1024)));
    // Both error items use UPDATE_SOURCE and differ only in the exception: a plain IOException for
    // a failed connection, FileNotFoundException for a missing resource.
    add(new StateItem("Connection failed", () -> new UpdateErrorState(UpdateChecker.UPDATE_SOURCE, new IOException())));
    add(new StateItem("Resource missing", () -> new UpdateErrorState(UpdateChecker.UPDATE_SOURCE, new FileNotFoundException())));
    add(new StateItem("Malformed content", () -> new MalformedContentState(SiteUrls.getPage(""), "abc")));

    // The items added above make the count positive, so the group ends enabled.
    setEnabled(getActionCount() > 0);
  }

  /**
   * Non-static so that performAction can reach the outer stateSink.
   */
  private final class StateItem extends MenuAction {
    @NotNull
    private final Supplier<UpdateState> stateSupplier;

    private StateItem(@NotNull String text, @NotNull Supplier<UpdateState> stateSupplier) {
      if (text == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      if (stateSupplier == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }

      this.stateSupplier = stateSupplier;
      setText(text);
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      if (actionContext == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      // The supplier runs on every click, so each choice delivers a newly built state.
      stateSink.handleResult(stateSupplier.get());
    }
  }

  /**
   * Differs from minorUpdateState only in the second argument, true for a major update.
   */
  @NotNull
  private static UpdateAvailableState majorUpdateState() {
    return new UpdateAvailableState(VersionHolder.getVersion(), true, SiteUrls.resolveUrl(""), null, null, 0);
  }

  @NotNull
  private static UpdateAvailableState minorUpdateState() {
    return new UpdateAvailableState(VersionHolder.getVersion(), false, SiteUrls.resolveUrl(""), null, null, 0);
  }

  /**
   * Builds a minor update with a page and size 1024, then sets the error; for err = null the
   * download page stays set, and for "no write access" the error is stored and the download page
   * becomes null.
   */
  @NotNull
  private static UpdateAvailableState minorUpdateWithDownloadState(@Nullable String err) {
    SitePage update = SiteUrls.getPage("");
    UpdateAvailableState result = new UpdateAvailableState(VersionHolder.getVersion(), false, SiteUrls.resolveUrl(""), update, "", 1024);
    result.setAutoUpdateError(err);
    result.setDownloadPage((err != null) ? null : update);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}

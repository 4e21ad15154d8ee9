package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.license.activation.ActivationState;
import com.alvero.license.activation.ActivationWizard;
import com.alvero.proxy.ProxySettings;
import com.alvero.registry.LongPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.DateUtils;
import com.alvero.support.SystemProperties;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.CardPanel;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.ag.disposal.DisposableContainer;

import java.awt.EventQueue;
import java.io.File;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;

/**
 * License holder of the UI: obtains the license from the key files or the license server, opens
 * the activation wizard when none can be had, and tells the user about the license in force: the
 * daily alert, a renewal, and the notices the server sent with it.
 */
public final class LicenseRefresher extends LicenseHolder {
  /**
   * One shared key, so that only one license alert is shown at a time.
   */
  @NotNull private static final Object ALERT_KEY = new Object();
  /**
   * Marks the renewal message, so a later renewal replaces it.
   */
  @NotNull private static final Object RENEWAL_KEY = new Object();
  /**
   * 24 h in milliseconds: 86,400,000.
   */
  private static final long ALERT_REPEAT_MS = 24L * 60 * 60 * 1000;

  @NotNull private final ToastManager toasts;
  @NotNull private final LongPreference lastAlertTime;
  @NotNull private final ProxySettings proxySettings;
  @NotNull private final IconSet iconSet;

  public LicenseRefresher(@NotNull File directory, @NotNull ProfileModelPanel mainService, @NotNull ToastManager toasts,
                          @NotNull PreferenceStore preferences, @NotNull DisposableContainer disposer,
                          @NotNull ProxySettings proxySettings, @NotNull IconSet iconSet,
                          @NotNull ActivationService activationService) {
    super(directory, disposer, activationService);
    this.toasts = toasts;
    // Epoch millis of the last alert; 0 means none was shown yet, so the first check shows it.
    this.lastAlertTime = new LongPreference(preferences, "yk.last.licenseAlert", 0);
    this.proxySettings = proxySettings;
    this.iconSet = iconSet;
  }

  /**
   * Tries the key sources while a progress dialog shows; the future becomes true once a license is
   * set. With no license the activation wizard completes it, with false when it closes unactivated.
   */
  @Override
  protected void requestLicense(@NotNull CompletableFuture<Boolean> future) {
    // The progress dialog pumps the event queue, so it opens on the event thread (the launcher asks from main).
    EventQueue.invokeLater(() -> new BackgroundTask("Obtaining a License...", 0, progress -> {
      progress.setIndeterminate(true);
      try {
        // allocateLicense throws LicenseException2 when no license can be had. The future is then
        // left to the wizard.
        setLicense(allocateLicense());
        future.complete(true);
      } catch (LicenseException2 e) {
        // Back to the event thread, since the wizard is UI and this runs in the background task.
        EventQueue.invokeLater(() -> openActivation(future, e));
      }
    }));
  }

  private void openActivation(@NotNull CompletableFuture<Boolean> future, @NotNull LicenseException2 e) {
    ActivationState state = new ActivationState();
    ActivationWizard wizard = new ActivationWizard(state, proxySettings, toasts, this, iconSet, licenseServer);
    wizard.setActivationResult(future);
    // No key at all leads to plain activation; any other failure is shown with its key and error.
    if (e instanceof NoLicenseException) {
      wizard.open("Activate Acme Profiler");
      return;
    }
    state.session = e;
    // The failed key may be null, and the key field is then left unset.
    LicenseKey key = getFailedRequest();
    if (key != null) {
      state.licenseKey = key.getKey();
    }
    // A failed key skips ahead to the trial step without animation.
    wizard.showStep(wizard.getTrialStep(), CardPanel.Transition.INSTANTLY);
    wizard.open("Cannot Start Acme Profiler");
  }

  @Override
  protected void onLicenseChanged(@Nullable ActivatedLicense oldLicense, @Nullable ActivatedLicense newLicense) {
    // The toasts live in the main window, so they are shown on the event thread.
    EventQueue.invokeLater(() -> {
      showLicenseAlert(newLicense);
      showRenewalMessage(oldLicense, newLicense);
      showNotices(newLicense);
    });
  }

  private void showLicenseAlert(@Nullable ActivatedLicense license) {
    // The alert can be turned off with the system property yk.showLicenseAlert. It is on by
    // default.
    if (license == null || !SystemProperties.getBoolean("yk.showLicenseAlert", true)) {
      return;
    }
    // At most once a day.
    long now = System.currentTimeMillis();
    // An alert at 10:00 holds off the next one until 10:00 the day after. A clock set back gives a
    // negative gap, which also holds it off.
    if (now - lastAlertTime.getValue() < ALERT_REPEAT_MS) {
      return;
    }
    ToastModel alert = new LicenseBanner(license, licenseServer).createDialogPanel();
    // The banner has nothing to show for this license, so neither a toast nor a new time.
    if (alert == null) {
      return;
    }
    alert.putValue(ALERT_KEY, ALERT_KEY);
    // Any earlier alert is dismissed before the new one is shown.
    toasts.dismissMatching(ALERT_KEY);
    toasts.show(alert);
    // Saved only when an alert was shown, so a day without one does not start the wait.
    lastAlertTime.setValue(now);
  }

  private void showRenewalMessage(@Nullable ActivatedLicense oldLicense, @Nullable ActivatedLicense newLicense) {
    // Dismissed on every license change, so a renewal message never outlives the change that
    // follows it.
    toasts.dismissMatching(RENEWAL_KEY);
    if (oldLicense == null || newLicense == null) {
      return;
    }
    // Only a later expiry counts as a renewal.
    Instant oldExpiry = oldLicense.getEffectiveExpiry();
    Instant newExpiry = newLicense.getEffectiveExpiry();
    // An equal expiry is not a renewal.
    if (!newExpiry.isAfter(oldExpiry)) {
      return;
    }
    ToastModel info = new ToastModel(Severity.SUCCESS);
    info.putValue(RENEWAL_KEY, RENEWAL_KEY);
    String what = newLicense.getLicenseType().isSubscription() ? "subscription" : "license";
    info.setHtmlMessage("<b>Congratulations!</b> Your " + what + "\nhas been renewed until " + DateUtils.LONG_DATE_FORMAT.format(newExpiry) + '.');
    toasts.show(info);
  }

  private void showNotices(@Nullable ActivatedLicense license) {
    if (license == null) {
      return;
    }
    // Notices are shown on every license change, with no key to replace earlier ones.
    for (Message2 notice : license.getMessages()) {
      ToastModel message = new ToastModel(toSeverity(notice.getPriority()));
      message.setHtmlMessage(notice.getHtml());
      toasts.show(message);
    }
  }

  @NotNull
  private static Severity toSeverity(@NotNull Priority priority) {
    // Priorities other than HIGH and URGENT show as info.
    return switch (priority) {
      case HIGH -> Severity.WARNING;
      case URGENT -> Severity.DANGER;
      default -> Severity.INFO;
    };
  }
}

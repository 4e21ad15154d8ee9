/*
 * Reacts to license changes and drives first-time activation. When a license update arrives, it
 * schedules a reload if the base class flagged one, then posts a refresh to the event thread. That
 * refresh adds a banner and a daily-throttled alert popup, announces a later expiry, and shows the
 * license's notices. When a license must be obtained, a progress dialog tries to fetch one. If
 * that fails, an ActivationHost panel is started with the caller's future, and the panel is titled
 * for either first activation or a start failure.
 */
package com.alvero.license;

import com.alvero.ui.AppContext;
import com.alvero.ui.CardPanel;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.notification.Message;
import com.alvero.ui.notification.MessageLevel;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.banner.BannerArea;
import com.alvero.util2.Checks;
import com.alvero.util2.DateUtils;
import com.alvero.util2.EventDispatch;
import com.alvero.support.SystemProperties;
import com.alvero.util2.ThreadAsserts;
import com.alvero.executor.ConditionWaiter;
import com.alvero.di.Disposer;
import com.alvero.license.activation.ActivationHost;
import com.alvero.license.activation.ActivationResult;
import com.alvero.net.ServerConnection;
import com.alvero.registry.LongPreference;
import com.alvero.registry.PreferenceStore;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseActivator extends LicenseCheckBase {
  /**
   * Attached to the alert popup as its key, so that the next alert can remove the previous one by
   * the same object.
   */
  @NotNull private static final Object ALERT_KEY = new Object();

  @NotNull private final AppContext licenseService;
  @NotNull private final MessageSink notifications;
  /**
   * Time in milliseconds of the last alert popup, kept in preferences. The default of 0 lets the
   * first check show the popup at once.
   */
  @NotNull private final LongPreference lastAlertTime;
  @NotNull private final ServerConnection connection;
  @NotNull private final IconSet session;

  public LicenseActivator(@NotNull File file, @NotNull AppContext licenseService, @NotNull MessageSink notifications, @NotNull PreferenceStore preferences, @NotNull Disposer disposer, @NotNull ServerConnection connection, @NotNull IconSet session, @NotNull LicenseStore licenseStore) {
    super(file, disposer, licenseStore);
    this.licenseService = licenseService;
    this.notifications = notifications;
    this.lastAlertTime = new LongPreference(preferences, "yk.last.licenseAlert", 0);
    this.connection = connection;
    this.session = session;
  }

  /**
   * The pending flag is cleared first, so only this run answers the request. The fetch starts from
   * the current license's spec, and a null fetch result leaves everything unchanged. If the
   * fetched token cannot be turned into a license, the previous spec and source are kept and the
   * raw token is wrapped in a KeyInfo built with false.
   */
  private void reloadLicense() {
    reloadPending = false;
    License previous = license;
    if (previous == null) {
      Checks.assertionFailed();
    }
    LicenseSpec licenseSpec = previous.getToken();
    LicenseStore.FetchedLicense r = licenseStore.fetch(licenseSpec, previous);
    if (r == null) {
      return;
    }
    try {
      License _license = LicenseFactory.createLicense(r.token);
      _license.setMessages(r.messages);
      setLicense(_license);
    } catch (LicenseException ignored) {
      replaceLicense(new License(previous.getToken(), new KeyInfo(r.token, false), previous.getSource()));
    }
  }

  @Override
  protected void onLicenseUpdate(@Nullable License previous, @Nullable License current) {
    if (reloadPending) {
      ConditionWaiter.runWhenReady(this::reloadLicense);
    }
    // The UI work is posted to the event thread, where refreshLicense asserts it runs. Any reload
    // has already been handed to ConditionWaiter before this point.
    EventDispatch.invokeLater(() -> refreshLicense(previous, current));
  }

  private void refreshLicense(@Nullable License previous, @Nullable License current) {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    showLicenseAlert(current);
    showRenewalMessage(previous, current);
    showNotices(current);
  }

  /**
   * For a non-null license, the banner is added on every refresh unless the yk.showLicenseAlert
   * system property is false. Only the popup is throttled.
   */
  private void showLicenseAlert(@Nullable License current) {
    BannerArea banner = licenseService.getContext().getBannerArea();
    if (current == null) {
      // possible?
      return;
    }

    if (!SystemProperties.getBoolean("yk.showLicenseAlert", true)) {
      return;
    }
    LicenseAlert alert = new LicenseAlert(current, licenseStore);
    banner.add(alert.createBanner());

    // show popup
    long last = this.lastAlertTime.getValue();
    long now = System.currentTimeMillis();
    long repeatDelay = DateUtils.daysToMillis(1);
    // The popup shows at most once per day. If it was last shown 23 hours ago, 23h is under 24h,
    // so it is skipped. With the default 0, the difference is huge, so it shows.
    if (now - last < repeatDelay) {
      return;
    }

    Message message = alert.createAlertDialog();
    if (message != null) {
      message.attach(ALERT_KEY, ALERT_KEY);
      this.notifications.remove(ALERT_KEY);
      notifications.show(message);
      // The time is stored only when a dialog was actually shown, so a null message lets a later
      // refresh try again.
      lastAlertTime.setValue(now);
    }
  }

  private void showRenewalMessage(@Nullable License previous, @Nullable License current) {
    // The earlier renewal message, keyed by this object, is removed on every refresh, even when no
    // new one follows.
    notifications.remove(this);
    if (current == null) {
      return;
    }
    // The message appears only when the expiry moves strictly later. A first license (previous is
    // null) or an unchanged or earlier expiry shows nothing.
    if (previous == null || !current.getExpiry().isAfter(previous.getExpiry())) {
      return;
    }
    Message info = new Message(MessageLevel.SUCCESS);
    info.attach(this, this);  // remove earlier messages
    String expiryString = DateUtils.formatter.format(current.getExpiry());
    if (current.getLicenseModel().isLicense()) {
      info.setHtml("<b>Congratulations!</b> Your license\nhas been renewed until " + expiryString + '.');
    } else {
      info.setHtml("<b>Congratulations!</b> Your subscription\nhas been renewed until " + expiryString + '.');
    }
    notifications.show(info);
  }

  private void showNotices(@Nullable License current) {
    if (current == null) {
      // possible?
      return;
    }
    // Each notice becomes its own message, with no key attached.
    for (Message2 notice : current.getMessages()) {
      Message message = new Message(toAlertLevel(notice.getPriority()));
      message.setHtml(notice.getHtml());
      notifications.show(message);
    }
  }

  @NotNull
  private static MessageLevel toAlertLevel(@NotNull Priority priority) {
    // HIGH maps to WARNING and URGENT maps to DANGER. Every other priority falls back to INFO.
    return switch (priority) {
      case HIGH -> MessageLevel.WARNING;
      case URGENT -> MessageLevel.DANGER;
      default -> MessageLevel.INFO;
    };
  }

  @Override
  protected void obtainLicense(@NotNull CompletableFuture<Boolean> result) {
    // The fetch runs inside the dialog callback with an indeterminate bar. Success completes the
    // future with true. On failure, the future is handed to the activation panel, which is started
    // with it.
    EventDispatch.invokeLater(() -> new ProgressDialog("Obtaining a License...", 0, m -> {
      m.setIndeterminate(true);
      try {
        setLicense(fetchLicense());
        result.complete(true);
      } catch (LicenseException e) {
        handleActivationError(e, result);
      }
    }));
  }

  private void handleActivationError(@NotNull LicenseException e, @NotNull CompletableFuture<Boolean> result) {
    // A missing license opens the plain activation panel. Any other license error opens the panel
    // preloaded with the error and the current key.
    if (e instanceof NoLicenseException) {
      showActivationError(result);
    } else {
      showStartFailure(e, result);
    }
  }

  private void showStartFailure(@NotNull LicenseException e, @NotNull CompletableFuture<Boolean> result) {
    ActivationHost panel = createActivationTask(result);
    ActivationResult activationResult = panel.getResult();
    activationResult.exception = e;
    LicenseSpec spec = getSpec();
    if (spec != null) {
      activationResult.key = spec.getKey();
    }
    // The panel's card and title are changed on the event thread, after createActivationTask has
    // already started the panel.
    EventDispatch.invokeLater(() -> {
      panel.show(panel.getPanel(), CardPanel.Transition.INSTANTLY);
      panel.setTitle("Cannot Start Quillmark Tracer");
    });
  }

  private void showActivationError(@NotNull CompletableFuture<Boolean> result) {
    EventDispatch.invokeLater(() -> createActivationTask(result).setTitle("Activate Quillmark Tracer"));
  }

  @NotNull
  private ActivationHost createActivationTask(@NotNull CompletableFuture<Boolean> result) {
    ActivationResult r = new ActivationResult();
    ActivationHost panel = new ActivationHost(r, connection, notifications, this, session, licenseStore);
    // The secondary button text is set before start, so the panel starts with this label.
    panel.getSecondaryButton().setText("Exit{x}");
    panel.start(result);
    return panel;
  }
}

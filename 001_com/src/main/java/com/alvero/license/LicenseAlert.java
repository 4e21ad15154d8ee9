/*
 * Turns a license's expiry dates into a severity level and up to two alert messages: a short one
 * for a banner and a longer one with bold tags for a dialog. The constructor fixes the severity
 * first. It then builds the messages from the evaluation expiry if there is one, otherwise from
 * the support expiry, using different thresholds for perpetual and subscription models. All fields
 * are final and set once, so createBanner and createAlertDialog only render them and return null
 * when their message is absent.
 */
package com.alvero.license;

import com.alvero.ui.ActionButton;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Position;
import com.alvero.ui.WebLauncher;
import com.alvero.ui.alert.Alert;
import com.alvero.toast.Severity;
import com.alvero.ae.aq.b.painters.BackgroundPainter;
import com.alvero.laf.metal.ButtonUi;
import com.alvero.util2.Checks;
import com.alvero.util2.DateUtils;
import com.alvero.util2.LabelPair;
import com.alvero.support.SystemProperties;

import java.awt.event.ActionListener;
import java.time.Instant;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LicenseAlert {
  /**
   * Perpetual licenses start warning this many days before support ends, and subscriptions at the
   * next value; getWarningDays and the build methods repeat these thresholds as literals.
   */
  public static final int SUPPORT_WARNING_DAYS = 90;
  public static final int SUBSCRIPTION_WARNING_DAYS = 15;
  @NotNull
  private final License license;
  @NotNull
  private final LicenseStore host;
  @NotNull
  private final Severity severity;
  @Nullable
  private final Message2 primaryAlert;
  @Nullable
  private final Message2 secondaryAlert;

  public LicenseAlert(@NotNull License license, @NotNull LicenseStore host) {
    this.license = license;
    this.host = host;
    // Computed after license is assigned because computeSeverity reads this.license; it does not
    // use the alert fields set below.
    this.severity = this.computeSeverity();
    String when;
    int days;
    if (license.hasEvaluationExpiry()) {
      Instant expiry = license.requireEvaluationExpiry();
      days = daysUntil(expiry);
      // daysUntil gives -1 once expiry has passed, so an expired evaluation also reads "today"
      // rather than a negative count; 3 days left gives "in 3 days".
      if (days <= 0) {
        when = "today";
      } else if (days == 1) {
        when = "tomorrow";
      } else {
        when = "in " + days + " days";
      }

      String text;
      // Unpaid licenses get text only, with no purchase button in either message.
      if (license.isUnpaid()) {
        text = "License is unpaid. Your temporary license key expires " + when + ".";
        this.primaryAlert = new Message2(text, (String)null, (ActionListener)null);
        this.secondaryAlert = new Message2("<b>License is not paid</b>. Your temporary license key expires on\n" + DateUtils.DATE_FORMAT.format(expiry) + ". Please kindly submit your payment until\nlicense expiration to not interrupt the service.", (String)null, (ActionListener)null);
      } else {
        text = "Evaluation license expires " + when + ".";
        String purchasePage = "/purchase/";
        this.primaryAlert = new Message2(text, "Purchase License Now.", (event) -> {
          WebLauncher.openPage(purchasePage);
        });
        text = "<b>Your evaluation license expires " + when + "</b>.\nDon't let time run out!";
        this.secondaryAlert = new Message2(text, "Purchase License Now.", (event) -> {
          WebLauncher.openPage(purchasePage);
        });
      }
    } else {
      // Without an evaluation expiry both messages come from the support expiry, and both are null
      // when that date is far off.
      LabelPair<Message2, Message2> alerts = this.buildAlerts();
      this.primaryAlert = (Message2)alerts.getFirst();
      this.secondaryAlert = (Message2)alerts.getSecond();
    }

  }

  @Nullable
  public final Message2 getPrimaryAlert() {
    return this.primaryAlert;
  }

  @Nullable
  public final Message2 getSecondaryAlert() {
    return this.secondaryAlert;
  }

  private LabelPair<Message2, Message2> buildAlerts() {
    return this.license.getLicenseModel().isPerpetual() ? this.buildSupportAlerts() : this.buildSubscriptionAlerts();
  }

  @NotNull
  private LabelPair<Message2, Message2> buildSupportAlerts() {
    Instant expiry = this.license.requireSupportExpiry();
    String date = DateUtils.DATE_FORMAT.format(expiry);
    int days = daysUntil(expiry);
    Message2 primary;
    Message2 secondary;
    // Example: support that ended yesterday makes daysUntil return -1 and uses the expired
    // wording, 40 days ahead falls in the 0..90 window and gives the reminder, and 120 days gives
    // no alerts.
    if (days < 0) {
      String text = "Support period expired on " + date + ".";
      primary = new Message2(text, "Purchase Renewal Now.", (event) -> {
        this.openRenewal();
      });
      secondary = new Message2("<b>Support contract for your license expired on\n" + date + "</b>. To receive bug fixes and\nsecurity updates you need to renew support.", "Purchase Renewal Now", (event) -> {
        this.openRenewal();
      });
    } else if (days <= 90) {
      String text = "Support contract expires on " + date + ".";
      primary = new Message2(text, "Purchase Renewal Now.", (event) -> {
        this.openRenewal();
      });
      secondary = new Message2("<b>Support contract for your license expires on " + date + "</b>.\n\nTo keep using AlveRo Java Profiler without interruption and\nto not miss important security updates and bug fixes, please do not\nforget to renew your license until " + date + ".", "Purchase Renewal Now", (event) -> {
        this.openRenewal();
      });
    } else {
      primary = null;
      secondary = null;
    }

    return new LabelPair<>(primary, secondary);
  }

  /**
   * Each call builds a new LicenseServerChecker for the store and opens the license server page
   * for this license.
   */
  private void openRenewal() {
    (new LicenseServerChecker(this.host)).openLicenseServerUrl(this.license);
  }

  @NotNull
  private LabelPair<Message2, Message2> buildSubscriptionAlerts() {
    Instant expiry = this.license.requireSupportExpiry();
    String date = DateUtils.DATE_FORMAT.format(expiry);
    Message2 primary;
    Message2 secondary;
    // There is no separate expired case: any value up to 15, including -1 after expiry, shows the
    // same "expires on" text, and neither message has a button.
    if (daysUntil(expiry) <= 15) {
      primary = new Message2("Subscription expires on " + date + ".", (String)null, (ActionListener)null);
      secondary = new Message2("<b>Subscription expires on " + date + " </b>.\n\nTo keep using AlveRo Java Profiler without interruption,\nplease do not forget to renew your subscription until " + date + ".", (String)null, (ActionListener)null);
    } else {
      primary = null;
      secondary = null;
    }

    return new LabelPair<>(primary, secondary);
  }

  @NotNull
  public Severity getSeverity() {
    return this.severity;
  }

  @Nullable
  public JComponent createBanner() {
    Message2 alert = this.primaryAlert;
    if (alert == null) {
      return null;
    } else {
      GridBuilder builder = new GridBuilder(2147483647);
      // The label gets a gap on both sides; the button, when present, gets one only on its right.
      builder.add(new JLabel(alert.text)).padLeft(Dimens.gap(1.0D)).padRight(Dimens.gap(1.0D));
      if (alert.buttonText != null) {
        if (alert.buttonListener == null) {
          Checks.fail();
        }

        builder.add(new ActionButton(alert.buttonText, alert.buttonListener)).padRight(Dimens.gap(1.0D));
      }

      JPanel panel = builder.buildPanel();
      (new BackgroundPainter(this.severity.getColor())).install(panel);
      return panel;
    }
  }

  @Nullable
  public Alert createAlertDialog() {
    // Setting this system property to true turns the dialog off even when a message exists;
    // createBanner does not check it.
    if (SystemProperties.getBoolean("yk.suppress.license.alert", false)) {
      return null;
    } else if (this.secondaryAlert == null) {
      return null;
    } else {
      Alert dialog = new Alert(this.severity);
      if (this.secondaryAlert.text != null) {
        dialog.setText(this.secondaryAlert.text);
      }

      ActionListener listener = this.secondaryAlert.buttonListener;
      // Only messages with a listener get a button; the dialog content is then replaced by a
      // one-column grid of the text component with a centered button below it.
      if (listener != null) {
        GridBuilder builder = new GridBuilder(1);
        builder.addSpanning(dialog.getTextComponent());
        String buttonText = this.secondaryAlert.buttonText;
        if (buttonText == null) {
          Checks.fail();
        }

        JButton button = new JButton(buttonText);
        ButtonUi.DEFAULT.apply(button, true);
        button.setOpaque(false);
        button.addActionListener(listener);
        builder.add(button).padTop(Dimens.gap(1.0D)).align(Position.CENTER);
        dialog.setContent(builder.build());
      }

      return dialog;
    }
  }

  @NotNull
  private Severity computeSeverity() {
    // Evaluation licenses are judged only on the evaluation expiry: 7 or fewer days left, or
    // already expired, gives DANGER, anything more gives WARNING, never INFO.
    Instant evaluationExpiry = this.license.evaluationExpiry;
    if (evaluationExpiry != null) {
      if (daysUntil(evaluationExpiry) <= 7) {
        return Severity.DANGER;
      } else {
        return Severity.WARNING;
      }
    } else {
      int days = daysUntil(this.license.requireSupportExpiry());
      // Example for a subscription: -1 (expired) gives DANGER, 10 days gives WARNING, and 30 days
      // gives INFO; perpetual licenses use 90 as the upper bound instead of 15.
      if (days < 0) {
        return Severity.DANGER;
      } else if (days <= this.getWarningDays()) {
        return Severity.WARNING;
      } else {
        return Severity.INFO;
      }
    }
  }

  private int getWarningDays() {
    return this.license.getLicenseModel().isPerpetual() ? 90 : 15;
  }

  // Returns -1 once the instant has passed.
  private static int daysUntil(@NotNull Instant instant) {
    long remaining = instant.toEpochMilli() - System.currentTimeMillis();
    return remaining > 0L ? DateUtils.toDays(remaining) : -1;
  }

  public static final class Message2 {
    @Nullable
    public final String text;
    @Nullable
    public final String buttonText;
    @Nullable
    public final ActionListener buttonListener;

    /**
     * At least one of text and buttonText must be set, and button text requires a listener;
     * otherwise Checks.fail() is called.
     */
    public Message2(@Nullable String text, @Nullable String buttonText, @Nullable ActionListener buttonListener) {
      if (text == null && buttonText == null) {
        Checks.fail();
      }

      if (buttonText != null && buttonListener == null) {
        Checks.fail();
      }

      this.text = text;
      this.buttonText = buttonText;
      this.buttonListener = buttonListener;
    }
  }
}

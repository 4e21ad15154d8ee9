/*
 * Turns an activated license's state into a severity level and up to two messages: a short one for
 * a banner bar and a longer HTML one for a toast dialog. The constructor computes the level first
 * and then picks the messages. Temporary licenses get expiry text; other licenses get support or
 * subscription text, depending on the license type. createBanner and createDialogPanel build Swing
 * components from the stored messages, and each returns null when its message is null, which
 * happens when nothing is close to ending. Button listeners are attached only when a message
 * carries a button.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.DateUtils;
import com.alvero.support.Saver;
import com.alvero.support.SystemProperties;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionManager;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.support.SiteLinks;
import com.alvero.ae.ai.button.AnimatedButtonUI;
import com.alvero.ui.theme.styles.StyleDecorator;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastModel;

import java.awt.event.ActionListener;
import java.time.Duration;
import java.time.Instant;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.alvero.util2.Checks.requireNonNull;
import static com.alvero.util2.Checks.requireTrue;

//finds message for license from license-state
final class LicenseBanner {
  /**
   * Perpetual licenses start warning when support ends within 90 days; subscriptions use the
   * shorter 15-day RENEWAL_WINDOW below.
   */
  public static final Duration SUPPORT_WINDOW = Duration.ofDays(90);
  public static final Duration RENEWAL_WINDOW = Duration.ofDays(15);
  private final @NotNull ActivatedLicense license;
  private final @NotNull ActivationService context;
  private final @NotNull Severity level;
  private final @Nullable Message2 primaryMessage;
  private final @Nullable Message2 dialogMessage;

  public LicenseBanner(@NotNull ActivatedLicense license,
                       @NotNull ActivationService context) {
    this.license = license;
    this.context = context;
    // The level reads only the license, so computing it before the message fields are assigned is
    // fine.
    level = computeLevel();
    if (license.isTemporary()) {
      Instant expiry = license.requireExpiry();
      // toDays truncates toward zero, so 36 hours left gives 1 and reads "tomorrow", and 10 hours
      // left gives 0 and reads "today". An expiry that has already passed gives zero or a negative
      // count, which also reads "today".
      long days = durationUntil(expiry).toDays();
      String purchaseLink = "/purchase/";
      String message = days <= 0 ? "today"
                                 : days == 1 ? "tomorrow"
                                             : "in " + days + " days";
      // Unpaid temporary licenses get no button; every other temporary license gets the purchase
      // button.
      if (license.isUnpaid()) {
        primaryMessage = new Message2("License is unpaid. Your temporary license key expires " + message + '.', null, null);
        dialogMessage = new Message2("<b>License is not paid</b>. Your temporary license key expires on\n" +
                                    DateUtils.LONG_DATE_FORMAT.format(expiry) +
                                    ". Please kindly submit your payment until\n" +
                                    "license expiration to not interrupt the service.", null, null);
      }
      else {
        primaryMessage = new Message2("Evaluation license expires " + message + '.', "Purchase License Now.", e -> ActionManager.openBrowser(purchaseLink));
        dialogMessage = new Message2("<b>Your evaluation license expires " + message + "</b>.\n" +
                                    "Don't let time run out!", "Purchase License Now.", e -> ActionManager.openBrowser(purchaseLink));
      }
    }
    else {
      // For non-temporary licenses both messages may come back null when the end date is still far
      // off.
      Saver<Message2, Message2> pair = chooseMessages();
      primaryMessage = pair.getFirst();
      dialogMessage = pair.getSecond();
    }
  }

  /** <b>null</b> means no need to create banner bar (everything is OK) **/
  public @Nullable Message2 getPrimaryMessage() {
    return primaryMessage;
  }

  /** <b>null</b> means no need to show dialog (everything is OK) **/
  public @Nullable Message2 getDialogMessage() {
    return dialogMessage;
  }

  /**
   * Perpetual licenses are judged against SUPPORT_WINDOW and subscriptions against RENEWAL_WINDOW;
   * both read the end date through requireSupportEnd.
   */
  private Saver<Message2, Message2> chooseMessages() {
    return license.getLicenseType().isPerpetual() ?
           supportMessages() :
           subscriptionMessages();
  }

  private @NotNull Saver<Message2, Message2> supportMessages() {
    Instant expiry = license.requireSupportEnd();
    String date = DateUtils.LONG_DATE_FORMAT.format(expiry);
    Duration duration = durationUntil(expiry);
    Message2 primaryMessage;
    Message2 dialogMessage;
    // There are three cases: support already over, support ending within SUPPORT_WINDOW, or later,
    // which yields no messages. For example, 60 days left is within 90, so the "expires on" pair
    // is built, while 120 days left gives two nulls.
    if (duration.isNegative()) {
      primaryMessage = new Message2("Support period expired on " + date + ".", "Purchase Renewal Now.", e -> openPurchaseRenewal());
      dialogMessage = new Message2("<b>Support contract for your license expired on\n" +
                                   date +
                                   "</b>. To receive bug fixes and\n" +
                                   "security updates you need to renew support.", "Purchase Renewal Now", e -> openPurchaseRenewal());
    }
    else if (duration.compareTo(SUPPORT_WINDOW) <= 0) {
      primaryMessage = new Message2("Support contract expires on " + date + ".", "Purchase Renewal Now.", e -> openPurchaseRenewal());
      dialogMessage = new Message2("<b>Support contract for your license expires on " + date + "</b>.\n" +
                                   "\n" +
                                   "To keep using AlveRo Java Profiler without interruption and\n" +
                                   "to not miss important security updates and bug fixes, please do not\n" +
                                   "forget to renew your license until " + date + ".", "Purchase Renewal Now", e -> openPurchaseRenewal());
    }
    else {
      primaryMessage = null;
      dialogMessage = null;
    }
    return new Saver<>(primaryMessage, dialogMessage);
  }

  /**
   * Both renewal buttons run this: it creates a LicenseServerChecker for the service and calls
   * testConnection with the license.
   */
  private void openPurchaseRenewal() {
    new LicenseServerChecker(context)
      .testConnection(license);
  }

  private @NotNull Saver<Message2, Message2> subscriptionMessages() {
    Instant expiry = license.requireSupportEnd();
    String date = DateUtils.LONG_DATE_FORMAT.format(expiry);
    Duration duration = durationUntil(expiry);
    Message2 primaryMessage, dialogMessage;
    // There is only one threshold here. Anything up to 15 days away, including an end that has
    // already passed, produces the "expires on" pair; 20 days away gives two nulls.
    if (duration.compareTo(RENEWAL_WINDOW) <= 0) {
      primaryMessage = new Message2("Subscription expires on " + date + ".", null, null);
      dialogMessage = new Message2("<b>Subscription expires on " + date + " </b>.\n" +
                                  "\n" +
                                  "To keep using AlveRo Java Profiler without interruption,\n" +
                                  "please do not forget to renew your subscription until " + date + ".", null, null);
    }
    else {
      primaryMessage = null;
      dialogMessage = null;
    }
    return new Saver<>(primaryMessage, dialogMessage);
  }

  public @NotNull Severity getLevel() {
    return level;
  }

  /**
   * Builds a label and, when the message has a button label, an ActionButton after it, then styles
   * the panel with the level's style.
   */
  public @Nullable JComponent createBanner() {
    if (primaryMessage == null) return null;
    GridBuilder builder = new GridBuilder(Integer.MAX_VALUE);
    builder.add(new JLabel(primaryMessage.text)).padLeft(DpiScale.scale(1.0)).padRight(DpiScale.scale(1.0));
    if (primaryMessage.buttonLabel != null) {
      // Message2's constructor already requires an action whenever a button label is set, so this
      // check holds for every message built through it.
      ActionButton button = new ActionButton(primaryMessage.buttonLabel, requireNonNull(primaryMessage.buttonAction));
      builder.add(button).padRight(DpiScale.scale(1.0));
    }
    JPanel panel = builder.createPanel();
    new StyleDecorator(level.getStyle())
      .applyTo(panel);
    return panel;
  }

  /**
   * @return <b>null</b> if no panel should be shown in created dialog
   */
  public @Nullable ToastModel createDialogPanel() {
    // Setting the system property yk.suppress.license.alert to true hides the dialog whatever the
    // license state; the banner is not affected.
    if (SystemProperties.getBoolean("yk.suppress.license.alert", false)) return null;
    if (dialogMessage == null) return null;
    ToastModel panel = new ToastModel(level);
    // Text may be null because Message2 accepts a message that has only a button.
    if (dialogMessage.text != null) {
      panel.setHtmlMessage(dialogMessage.text);
    }
    ActionListener buttonAction = dialogMessage.buttonAction;
    if (buttonAction != null) {
      // With a button, the toast's current content is wrapped in a one-column grid, the button is
      // added centered below it, and the grid is set back as the content.
      GridBuilder gridBuilder = new GridBuilder(1);
      gridBuilder.addRow(panel.getContent());
      String buttonLabel = requireNonNull(dialogMessage.buttonLabel);
      JButton button = new JButton(buttonLabel);
      AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.apply(button, true);
      button.setOpaque(false);
      button.addActionListener(buttonAction);
      gridBuilder.add(button)
        .padTop(DpiScale.scale(1.0))
        .anchor(Anchor.CENTER);
      panel.setContent(gridBuilder.createComponent());
    }
    return panel;
  }

  /**
   * Immutable message made of optional text, an optional button label and the listener that button
   * runs.
   */
  public static final class Message2 {
    public final @Nullable String text;
    public final @Nullable String buttonLabel;
    public final @Nullable ActionListener buttonAction;

    public Message2(@Nullable String text, @Nullable String buttonLabel, @Nullable ActionListener buttonAction) {
      // At least one of text and button label must be set, and a button label requires an action.
      requireTrue(text != null || buttonLabel != null);
      if (buttonLabel != null) requireNonNull(buttonAction);
      this.text = text;
      this.buttonLabel = buttonLabel;
      this.buttonAction = buttonAction;
    }
  }

  /**
   * Temporary licenses get DANGER at 7 whole days or fewer left and WARNING otherwise, so 5 days
   * gives DANGER and 20 days gives WARNING. Other licenses get DANGER once the support end has
   * passed, WARNING within the window for their license type, and INFO beyond it.
   */
  private @NotNull Severity computeLevel() {
    Instant expiry = license.expiry;
    if (expiry != null) {
      return durationUntil(expiry).toDays() <= 7 ? Severity.DANGER :
             Severity.WARNING;
    }
    Duration duration = durationUntil(license.requireSupportEnd());
    if (duration.isNegative()) {
      return Severity.DANGER;
    }
    if (duration.compareTo(supportWindow()) <= 0) {
      return Severity.WARNING;
    }
    return Severity.INFO;
  }

  private @NotNull Duration supportWindow() {
    return license.getLicenseType().isPerpetual() ?
           SUPPORT_WINDOW : RENEWAL_WINDOW;
  }

  /**
   * Positive while the instant lies in the future and negative once it has passed, measured from
   * DateUtils.now().
   */
  private static @NotNull Duration durationUntil(@NotNull Instant instant) {
    return Duration.between(DateUtils.now(), instant);
  }
}

/*
 * Builds the wizard step shown after activation fails, with one page per failure kind held in a
 * PageSwitcher keyed by LicenseStatus. When the wizard calls isSkipped, the step reads the
 * exception stored in the activation state and picks the matching page. It then fills in the parts
 * that depend on that failure, such as the server address labels, the renewal license or the error
 * text, and sets the wizard's next moves. getState then reports which page was picked. Moving on
 * from here goes through page buttons and two menu actions, most of which lead back to the license
 * key step.
 */
package com.alvero.license.activation;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.AnimatedButtonUI;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.ActionManager;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ActionButton;
import com.alvero.ui.WrappedText;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.LabelFactory;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;
import com.alvero.ui.CardPanel;
import com.alvero.ui.PageSwitcher;
import com.alvero.support.SiteLinks;
import com.alvero.support.net.ServerAddress;
import com.alvero.proxy.ProxyConfigurator;
import com.alvero.proxy.ProxySettings;
import com.alvero.license.LicenseServerException;
import com.alvero.license.ActivationService;
import com.alvero.license.LicenseException;
import com.alvero.license.EvaluationExpiredException;
import com.alvero.license.LicenseServerChecker;
import com.alvero.license.ProductMismatchException;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.DerivedLicense;
import com.alvero.license.LicenseException2;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class LicenseStatusView implements WizardStep<ActivationState> {
  /**
   * These are the page keys for cardPanel. The constructor registers each constant with exactly
   * one page, and getState casts the current page key back to this type.
   */
  public enum LicenseStatus {
    CANNOT_CONNECT,
    EVALUATION_EXPIRED,
    NO_FREE_UPGRADE,
    PAYMENT_OVERDUE,
    SUBSCRIPTION_EXPIRED,
    GENERAL
  }

  @NotNull
  private final ActivationFailedPanel errorPanel;
  @NotNull
  private final ServerConnectionPanel serverConnectionPanel = new ServerConnectionPanel();
  @NotNull
  private final RenewalPanel renewalPanel;
  @NotNull
  private final PageSwitcher cardPanel;
  @NotNull
  private final ActivationWizard controller;
  /**
   * Handed to the ProxyConfigurator that the connection failure page opens on each click.
   */
  @NotNull
  private final ProxySettings proxySettings;
  /**
   * Read only by the Buy Renewal button, which builds a LicenseServerChecker from it.
   */
  @NotNull
  private final ActivationService activationContext;

  public LicenseStatusView(@NotNull final ActivationWizard controller, @NotNull final ProxySettings proxySettings, @NotNull final ActivationService activationContext) {
    cardPanel = new PageSwitcher();
    this.controller = controller;
    this.proxySettings = proxySettings;
    this.activationContext = activationContext;
    errorPanel = new ActivationFailedPanel(controller);
    renewalPanel = new RenewalPanel(controller);

    // Each page is added under its own LicenseStatus key. isSkipped and getState rely on these
    // exact keys to select and report pages.
    cardPanel.addPage(LicenseStatus.CANNOT_CONNECT, serverConnectionPanel);
    cardPanel.addPage(LicenseStatus.EVALUATION_EXPIRED, new EvaluationExpiredPanel(controller));
    cardPanel.addPage(LicenseStatus.NO_FREE_UPGRADE, renewalPanel);
    cardPanel.addPage(LicenseStatus.PAYMENT_OVERDUE, new PaymentOverduePanel(controller));
    cardPanel.addPage(LicenseStatus.SUBSCRIPTION_EXPIRED, new SubscriptionExpiredPanel(controller));
    cardPanel.addPage(LicenseStatus.GENERAL, errorPanel);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return cardPanel;
  }

  @Override
  public boolean isSkipped(@NotNull ActivationState input) {
    // The state's session must hold the failure; Checks.requireNonNull guards that before the type
    // dispatch.
    final LicenseException2 exception = Checks.requireNonNull(input.session);
    // The instanceof tests run in this order, so an exception matching several of these types gets
    // the first matching page. Anything that matches none of them falls through to the generic
    // page, which shows the exception's own message.
    if (exception instanceof LicenseServerException) {
      // Only this branch refreshes the server labels, using the request stored in the state,
      // before its page is shown.
      serverConnectionPanel.updateServerInfo(input.getRequest());
      // This is the only branch that offers the CheckLicenseAction and RetryAction next to the
      // default step.
      controller.advanceWithActions(
        new CheckLicenseAction(),
        new RetryAction(),
        controller.getDefaultStep()
      );
      cardPanel.showPage(LicenseStatus.CANNOT_CONNECT);
    } else if (exception instanceof EvaluationExpiredException) {
      controller.advance(controller.getDefaultStep());
      cardPanel.showPage(LicenseStatus.EVALUATION_EXPIRED);
    } else if (exception instanceof LicenseException) {
      // The license carried by the exception is stored for the Buy Renewal button, which reads it
      // only when clicked.
      renewalPanel.upgradeInfo = ((LicenseException)exception).license;
      controller.advance(controller.getDefaultStep());
      cardPanel.showPage(LicenseStatus.NO_FREE_UPGRADE);
    } else if (exception instanceof ProductMismatchException) {
      controller.advance(controller.getDefaultStep());
      cardPanel.showPage(LicenseStatus.PAYMENT_OVERDUE);
    } else if (exception instanceof DerivedLicense) {
      controller.advance(controller.getDefaultStep());
      cardPanel.showPage(LicenseStatus.SUBSCRIPTION_EXPIRED);
    } else {
      // The generic page shows the exception's message text. Its navigation goes to the wizard's
      // previous action and default step, not to the default step alone.
      errorPanel.messageLabel.setText(exception.getMessage());
      controller.advanceTo(controller.getPreviousAction(), controller.getDefaultStep());
      cardPanel.showPage(LicenseStatus.GENERAL);
    }
    return false;
  }

  @Nullable
  @Override
  public String validate(@NotNull ActivationState input, @NotNull WizardPanel.Direction direction) {
    return null;
  }

  @Override
  public boolean isNextStep(@NotNull ActivationState input, @NotNull WizardStep<ActivationState> nextStep) {
    // Returns false for any candidate. Movement out of this step goes through the advance calls in
    // isSkipped, the page buttons and the menu actions.
    return false;
  }

  /**
   * Reports the page now shown; it fails if nothing has been shown yet, because no page is current
   * until isSkipped runs.
   */
  @NotNull
  public LicenseStatus getState() {
    // The cast holds because the constructor adds pages only under LicenseStatus keys.
    return Checks.requireNonNull((LicenseStatus) cardPanel.getCurrentPage());
  }


  /**
   * Fallback page for failures of no known type; the message is filled in by isSkipped
   * each time.
   */
  private static final class ActivationFailedPanel extends JPanel {
    @NotNull
    public final WrappedText messageLabel = new WrappedText();

    public ActivationFailedPanel(@NotNull ActivationWizard wizard) {
      super(new GridBagLayout());
      final GridBuilder builder = new GridBuilder(1);
      builder.add(createErrorLabel("Activation failed"));
      final RowPanel panel = new RowPanel();
      builder.add(panel).topGap(DpiScale.scale(1.0));

      // The message gets its own line, ahead of the gap and the line with the license button.
      panel.addComponentAndBreak(messageLabel);
      panel.addDefaultGap()
        .addTextLines("You can also ")
        .addComponent(ActivationComponents.createLicenseButton(wizard))
        .addTextLinesAndBreak(".");
      builder.addFiller();
      builder.installInto(this);
    }
  }

  private final class ServerConnectionPanel extends JPanel {
    @NotNull
    private final JLabel serverNameLabel = ActivationComponents.createLabel("");
    @NotNull
    private final JPanel addressPanel = new JPanel(new GridBagLayout());
    @NotNull
    private final JLabel hostLabel = ActivationComponents.createLabel("");
    @NotNull
    private final JLabel portLabel = ActivationComponents.createLabel("");
    /**
     * Host and port appear twice, in the address advice and in the firewall advice. Each place
     * needs its own label pair, since a Swing component can have only one parent.
     */
    @NotNull
    private final JLabel firewallHostLabel = ActivationComponents.createLabel("");
    @NotNull
    private final JLabel firewallPortLabel = ActivationComponents.createLabel("");
    @NotNull
    private final PageSwitcher reasonPanel = new PageSwitcher();

    public ServerConnectionPanel() {
      super(new GridBagLayout());

      final GridBuilder builder = new GridBuilder(1);
      builder.add(createErrorLabel("Cannot connect to the license server"));
      final RowPanel textPanel = new RowPanel();
      textPanel.addTextLinesAndBreak("Unfortunately, it was not possible to establish a connection to the license server.")
        .addTextLinesAndBreak("The following reasons are possible:");
      builder.add(textPanel).topGap(DpiScale.scale(1.0));

      final GridBuilder addressBuilder = new GridBuilder();
      addressBuilder.add(LabelFactory.createMediumLabel("Invalid address of the license server")).topGap(DpiScale.scale(2.0));
      final ActionButton doubleCheckButton = new ActionButton("Please double check");
      // Leads to the license key step through gotoNextPage, the same move CheckLicenseAction
      // makes.
      doubleCheckButton.onClick(aE -> gotoNextPage());
      final RowPanel doubleCheckPanel = new RowPanel();
      doubleCheckPanel.addComponent(doubleCheckButton)
        .addTextLines(" that the license server host ")
        .addComponentAndBreak(hostLabel)
        .addTextLines("and port ")
        .addComponent(portLabel)
        .addTextLinesAndBreak(" are correct.");
      addressBuilder.add(doubleCheckPanel).topGap(DpiScale.scale(1.0));
      // Installed into addressPanel rather than into this panel, so the whole invalid-address
      // block can be hidden as one component.
      addressBuilder.installInto(addressPanel);

      builder.add(addressPanel);
      builder.add(LabelFactory.createMediumLabel("You are behind a proxy or firewall")).topGap(DpiScale.scale(2.0));
      final ActionButton proxyButton = new ActionButton("check proxy configuration");
      // A new configurator is made on each click, working over the proxySettings held by the step.
      proxyButton.onClick(aE -> new ProxyConfigurator(proxySettings).showDialog());
      final RowPanel panel2 = new RowPanel();
      panel2.addTextLines("If you are behind a HTTP(S) proxy, please ").addComponentAndBreak(proxyButton);
      panel2.addTextLinesAndBreak("and try again.");
      builder.add(panel2).topGap(DpiScale.scale(1.0));
      final RowPanel panel3 = new RowPanel();
      panel3.addTextLines("Your firewall should allow TCP/IP connections to host ")
        .addComponentAndBreak(firewallHostLabel)
        .addTextLines("on port ")
        .addComponent(firewallPortLabel)
        .addTextLines(".");
      builder.add(panel3).topGap(DpiScale.scale(1.0));
      builder.add(LabelFactory.createMediumLabel("You are off-line")).topGap(DpiScale.scale(2.0));
      builder.add(reasonPanel).topGap(DpiScale.scale(1.0));

      final RowPanel nolicsPanel = new RowPanel();
      nolicsPanel.addTextLinesAndBreak("If your computer is not connected to the Internet or it's behind the firewall");
      nolicsPanel.addTextLinesAndBreak("or proxy which blocks access to the license server, please contact your");
      nolicsPanel.addTextLinesAndBreak("system administrator.");
      reasonPanel.addPage("shls", nolicsPanel);

      final ActionButton licenseButton = new ActionButton("off-line activation path");
      // Advances the wizard to its off-line step. This page is made current only when the host
      // test in updateServerInfo matches.
      licenseButton.onClick(_event -> controller.advance(controller.getOfflineStep()));
      final RowPanel licensePanel = new RowPanel();
      licensePanel.addTextLinesAndBreak("If your computer is not connected to the Internet or it's behind the firewall");
      licensePanel.addTextLinesAndBreak("or proxy which blocks access to the license server, please follow");
      licensePanel.addComponent(licenseButton).addTextLinesAndBreak(".");
      reasonPanel.addPage("yk", licensePanel);

      builder.addFiller();
      builder.installInto(this);
    }

    public void updateServerInfo(@NotNull ServerAddress address) {
      serverNameLabel.setText(address.getDisplayName());
      final String host = address.getHost();
      // The port is converted once and written to both port labels; for example, port 8080 shows
      // as "8080" in each.
      final String port = Integer.toString(address.getPort());
      hostLabel.setText(host);
      portLabel.setText(port);
      firewallHostLabel.setText(host);
      firewallPortLabel.setText(port);

      // off-line activation is offered only when the default license server is used
      final boolean isLicsLocalhost = SiteLinks.toSiteLink("").getHost().equals(host);
      // On a match, the invalid-address block is hidden and the "yk" page is shown. Otherwise the
      // block stays visible and the "shls" page is shown.
      addressPanel.setVisible(!isLicsLocalhost);
      reasonPanel.showPage(isLicsLocalhost ? "yk" : "shls");
    }
  }

  @NotNull
  private static JLabel createErrorLabel(@NotNull final String text) {
    final JLabel label = LabelFactory.createSmallLabel(text);
    label.setForeground(ThemeColors.ERROR_FOREGROUND);
    return label;
  }

  private void gotoNextPage() {
    // Both the double-check link and CheckLicenseAction end here, so both reach the license key
    // step with the same slide to the right.
    controller.showStep(controller.getLicenseKeyStep(), CardPanel.Transition.SLIDE_TO_RIGHT);
  }

  private final class RenewalPanel extends JPanel {
    /**
     * Set by isSkipped just before this page is shown; until then the button passes
     * null.
     */
    private ActivatedLicense upgradeInfo;

    public RenewalPanel(@NotNull ActivationWizard wizard) {
      super(new GridBagLayout());
      final GridBuilder builder = new GridBuilder(1);
      builder.add(createErrorLabel("Renewal is required"));
      final RowPanel textPanel = new RowPanel();
      builder.add(textPanel).topGap(DpiScale.scale(1.0));

      textPanel.addTextLines("Your license does not allow free upgrade to Acme Analyzer 2026.3")
        .addTextLinesAndBreak(".");

      final JButton getLicButton = SwingUtils.createPushButton("Buy Renewal{B}");
      AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.apply(getLicButton, true);
      // upgradeInfo is read when the button is clicked, not when the panel is built, so the click
      // sees the value stored by the latest isSkipped.
      getLicButton.addActionListener(event -> new LicenseServerChecker(activationContext).testConnection(upgradeInfo));
      textPanel.addTextLines("To use Acme Analyzer 2026.3 you need to ")
        .addComponent(getLicButton)
        .addTextLinesAndBreak(".");
      textPanel.addDefaultGap()
        .addTextLines("You can also ")
        .addComponent(ActivationComponents.createLicenseButton(wizard))
        .addTextLinesAndBreak(".");
      builder.addFiller();
      builder.installInto(this);
    }
  }

  private static final class EvaluationExpiredPanel extends JPanel {
    public EvaluationExpiredPanel(@NotNull ActivationWizard wizard) {
      super(new GridBagLayout());
      final GridBuilder builder = new GridBuilder(1);
      builder.add(createErrorLabel("Evaluation period has ended"));
      final RowPanel panel = new RowPanel();
      builder.add(panel).topGap(DpiScale.scale(1.0));

      final JButton getLicButton = SwingUtils.createPushButton("Buy a License{B}");
      AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.apply(getLicButton, true);
      // The relative purchase path becomes a full site address through SiteLinks.toSiteUrl, called
      // anew on each click.
      final String url = "/purchase/";
      getLicButton.addActionListener(event -> ActionManager.openUrl(SiteLinks.toSiteUrl(url)));
      panel.addTextLinesAndBreak("Thank you for using Acme Analyzer. We hope we were able")
        .addTextLinesAndBreak("to meet your expectations.")
        .addDefaultGap()
        .addTextLinesAndBreak("If you find a value in our software and want to continue using it,")
        .addTextLines("you need to ")
        .addComponent(getLicButton)
        .addTextLinesAndBreak(".");
      panel.addDefaultGap()
        .addTextLines("You can also ")
        .addComponent(ActivationComponents.createLicenseButton(wizard))
        .addTextLinesAndBreak(".");
      builder.addFiller();
      builder.installInto(this);
    }
  }

  private static final class PaymentOverduePanel extends JPanel {
    public PaymentOverduePanel(@NotNull ActivationWizard wizard) {
      super(new GridBagLayout());
      final GridBuilder builder = new GridBuilder(1);
      builder.add(createErrorLabel("Payment overdue"));
      final RowPanel panel = new RowPanel();
      builder.add(panel).topGap(DpiScale.scale(1.0));

      // Unlike the other pages, this one has no buy button, only a contact label and the license
      // button.
      panel.addTextLinesAndBreak("Your temporary license has expired due to an overdue payment.")
        .addTextLines("Please contact ")
        .addComponent(ActivationComponents.createLabel("sales@acme.example"))
        .addTextLinesAndBreak(" to resolve this issue.");
      panel.addDefaultGap()
        .addTextLines("You can also ")
        .addComponent(ActivationComponents.createLicenseButton(wizard))
        .addTextLinesAndBreak(".");
      builder.addFiller();
      builder.installInto(this);
    }
  }

  private static final class SubscriptionExpiredPanel extends JPanel {
    public SubscriptionExpiredPanel(@NotNull ActivationWizard wizard) {
      super(new GridBagLayout());
      final GridBuilder builder = new GridBuilder(1);
      builder.add(createErrorLabel("Your subscription has expired"));
      final RowPanel textPanel = new RowPanel();
      builder.add(textPanel).topGap(DpiScale.scale(1.0));

      final JButton getLicButton = SwingUtils.createPushButton("Buy a License{B}");
      AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.apply(getLicButton, true);
      // This uses the same purchase path as the evaluation-expired page. The two pages differ only
      // in their title and the renew wording.
      final String url = "/purchase/";
      getLicButton.addActionListener(event -> ActionManager.openUrl(SiteLinks.toSiteUrl(url)));
      textPanel.addTextLinesAndBreak("Thank you for using Acme Analyzer. We hope we were able")
        .addTextLinesAndBreak("to meet your expectations.")
        .addDefaultGap()
        .addTextLinesAndBreak("If you find a value in our software and want to continue using it,")
        .addTextLines("you need to renew your subscription or ")
        .addComponent(getLicButton)
        .addTextLinesAndBreak(".");
      textPanel.addDefaultGap()
        .addTextLines("You can also ")
        .addComponent(ActivationComponents.createLicenseButton(wizard))
        .addTextLinesAndBreak(".");
      builder.addFiller();
      builder.installInto(this);
    }
  }

  private final class CheckLicenseAction extends MenuAction {
    public CheckLicenseAction() {
      setName("< Check License{C}");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      // Makes the same move as the double-check link on the connection failure page.
      gotoNextPage();
    }
  }

  private final class RetryAction extends MenuAction {
    public RetryAction() {
      setName("Retry{R}");
      setOwnSized(true);
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      // Advances toward the license key step. If the wizard still reports this step as current
      // afterwards, compared by reference, the attempt ended back here, so a danger message is
      // shown and the wizard is refreshed.
      controller.advanceTo(controller.getLicenseKeyStep(), null);
      if (controller.getCurrentStep() == LicenseStatusView.this) {
        controller.showDangerMessage("Connection failed");
        controller.refresh();
      }
    }
  }
}

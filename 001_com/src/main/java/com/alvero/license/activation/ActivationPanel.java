/*
 * Shows the outcome of a failed license activation as one wizard step. handleResult inspects the
 * LicenseException carried in the ActivationResult, selects the matching card in a CardPanel keyed
 * by ActivationState, and asks the ActivationHost to show the buttons that fit that case. The
 * connection-failure card is filled with the server host and port before it is shown. The renewal
 * card remembers the license that its purchase button should target. Links and buttons on the
 * cards call back into the host to return to the license step, switch to the off-line step, retry,
 * or open purchase and proxy pages, and getState reads back the card key currently selected.
 */
package com.alvero.license.activation;

import static com.alvero.license.activation.ActivationWidgets.createAlternativesLink;
import static com.alvero.license.activation.ActivationWidgets.createValueLabel;
import static com.alvero.ui.Spacing.gap;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.laf.metal.ButtonUi;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.WebLauncher;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LinkButton;
import com.alvero.ui.MessageArea;
import com.alvero.ui.TextFlow;
import com.alvero.ui.Buttons;
import com.alvero.ui.Labels;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.ui.CardPanel;
import com.alvero.util2.SiteUrls;
import com.alvero.util2.Checks;
import com.alvero.license.ConnectionException;
import com.alvero.license.LicenseStore;
import com.alvero.license.LicenseServerChecker;
import com.alvero.license.SupportEndedException;
import com.alvero.license.PaymentOverdueException;
import com.alvero.license.License;
import com.alvero.license.DerivedLicense;
import com.alvero.license.LicenseException;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActivationPanel implements WizardStep<ActivationResult> {

    /**
     * Slides back to the license step through returnToMain; the context argument is only
     * null-checked.
     */
    private final class CheckLicenseAction extends MenuAction {
        public CheckLicenseAction() {
            setText2("< Check License{C}");
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            returnToMain();
        }
    }

    /**
     * Reruns the license check by opening the host's license step again, passing null as the
     * second argument to openStep.
     */
    private final class RetryAction extends MenuAction {
        public RetryAction() {
            setText2("Retry{R}");
            setOwnSized(true);
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            host.openStep(host.getLicenseStep(), null);
            // the check came back to this step, so the connection is still failing
            if (host.getCurrentStep() == ActivationPanel.this) {
                // Error and progress are only touched while the wizard is still on this step; if
                // openStep moved it to another step, no error is shown here.
                host.showError("Connection failed");
                host.stopProgress();
            }
        }
    }

    @NotNull
    private final ConnectionFailedPanel connectionPanel = new ConnectionFailedPanel();


    /**
     * Inner, non-static class, so its links can reach host, settings and returnToMain of the
     * enclosing step. The same host and port appear twice, once in the address hint and once in
     * the firewall hint, so setServerAddress writes both label pairs.
     */
    private final class ConnectionFailedPanel extends JPanel {

        @NotNull
        private final JLabel statusLabel;

        @NotNull
        private final JPanel serverPanel;

        @NotNull
        private final JLabel hostLabel;

        @NotNull
        private final JLabel portLabel;

        @NotNull
        private final JLabel firewallHostLabel;

        @NotNull
        private final JLabel firewallPortLabel;

        /**
         * Holds the two alternative texts for the off-line section, keyed shls and yk;
         * setServerAddress decides which one is visible.
         */
        @NotNull
        private final CardPanel helpCards;

        public ConnectionFailedPanel() {
            super(new GridBagLayout());

            statusLabel = createValueLabel("");
            // Wraps only the invalid-address section, so that whole section can be hidden as a
            // unit.
            serverPanel = new JPanel(new GridBagLayout());
            hostLabel = createValueLabel("");
            portLabel = createValueLabel("");
            firewallHostLabel = createValueLabel("");
            firewallPortLabel = createValueLabel("");
            helpCards = new CardPanel();

            FormBuilder content = new FormBuilder(1);
            {
                content.add(createTitleLabel("Cannot connect to the license server"));

                {
                    TextFlow text = new TextFlow();
                    text.appendLine("Unfortunately, it was not possible to establish a connection to the license server.");
                    text.appendLine("The following reasons are possible:");
                    content.add(text).topGap(gap(1.0));
                }

                FormBuilder subContent = new FormBuilder();
                {
                    subContent.add(Labels.createSection("Invalid address of the license server")).topGap(gap(2.0));
                    LinkButton button = new LinkButton("Please double check");
                    // Same navigation as CheckLicenseAction: back to the license step with a slide
                    // to the right.
                    button.onClick(event -> returnToMain());
                    TextFlow text = new TextFlow();
                    text.appendComponent(button);
                    text.append(" that the license server host ").appendComponentSpaced(hostLabel).append("and port ").appendComponent(portLabel).appendLine(" are correct.");
                    subContent.add(text).topGap(gap(1.0));
                }
                subContent.installInto(serverPanel);
                content.add(serverPanel);

                content.add(Labels.createSection("You are behind a proxy or firewall")).topGap(gap(2.0));
                {
                    LinkButton button = new LinkButton("check proxy configuration");
                    // A new proxy dialog is built on every click, using the settings object passed
                    // to the ActivationPanel constructor.
                    button.onClick(anActionEvent -> new com.alvero.config.ProxySettingsDialog(settings).open());
                    TextFlow text = new TextFlow();
                    text.append("If you are behind a HTTP(S) proxy, please ").appendComponentSpaced(button);
                    text.appendLine("and try again.");
                    content.add(text).topGap(gap(1.0));
                }
                {
                    TextFlow text = new TextFlow();
                    text.append("Your firewall should allow TCP/IP connections to host ").appendComponentSpaced(firewallHostLabel).append("on port ")
                       .appendComponent(firewallPortLabel).append(".");
                    content.add(text).topGap(gap(1.0));
                }

                content.add(Labels.createSection("You are off-line")).topGap(gap(2.0));
                content.add(helpCards).topGap(gap(1.0));

                {
                    TextFlow text = new TextFlow();
                    text.appendLine("If your computer is not connected to the Internet or it's behind the firewall");
                    text.appendLine("or proxy which blocks access to the license server, please contact your");
                    text.appendLine("system administrator.");
                    helpCards.addCard("shls", text);
                }

                {
                    TextFlow text = new TextFlow();
                    {
                        LinkButton button = new LinkButton("off-line activation path");
                        // Switches the wizard to the host's off-line step through showStep.
                        button.onClick(event -> host.showStep(host.getOfflineStep()));
                        text.appendLine("If your computer is not connected to the Internet or it's behind the firewall");
                        text.appendLine("or proxy which blocks access to the license server, please follow");
                        text.appendComponent(button).appendLine(".");
                    }
                    helpCards.addCard("yk", text);
                }
            }
            content.addFiller();
            content.installInto(this);
        }

        /**
         * Must run before the CANNOT_CONNECT card is shown, because every label starts with empty
         * text. Example: for a URL with host lic.example and port 8080, both host labels read
         * lic.example and both port labels read 8080.
         */
        public void setServerAddress(@NotNull com.alvero.util2.net.Url page) {
            if (page == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            statusLabel.setText(page.getAddress());
            final String host = page.getHost();
            final String port = Integer.toString(page.getPort());
            hostLabel.setText(host);
            portLabel.setText(port);
            firewallHostLabel.setText(host);
            firewallPortLabel.setText(port);

            // A plain equals on host strings, so a host written differently, such as in other
            // letter case or as an IP address, counts as a different server.
            final boolean local = SiteUrls.getPage("").getHost().equals(host);

            // for the default server hide the address hint and offer the off-line path
            serverPanel.setVisible(!local);
            // Example: a non-matching host leaves local false, keeps the address section visible
            // and selects card shls, the text that points to the system administrator instead of
            // the off-line link.
            helpCards.showCard(local ? "yk" : "shls");
        }
    }


    @NotNull
    private final ActivationFailedPanel activationFailedPanel;


    /**
     * Static nested class that gets the host only through its constructor, for the alternatives
     * link. detailsField is public so handleResult can put the exception message into it.
     */
    private static final class ActivationFailedPanel extends JPanel {

        @NotNull
        public final MessageArea detailsField = new MessageArea();

        public ActivationFailedPanel(@NotNull ActivationHost host) {
            super(new GridBagLayout());

            if (host == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            FormBuilder content = new FormBuilder(1);
            {
                content.add(createTitleLabel("Activation failed"));
                {
                    TextFlow text = new TextFlow();
                    text.appendComponentSpaced(detailsField);
                    {
                        TextFlow links = text.paragraph();
                        links.append("You can also ").appendComponent(createAlternativesLink(host)).appendLine(".");
                    }
                    content.add(text).topGap(gap(1.0));
                }
            }
            content.addFiller();
            content.installInto(this);
        }
    }


    @NotNull
    private final RenewalRequiredPanel renewalPanel;

    private final class RenewalRequiredPanel extends JPanel {
        /**
         * Set by handleResult from SupportEndedException.license just before this card is shown.
         * It stays null until then, and only that branch writes it, so it keeps the last value
         * across later results.
         */
        private License renewalTarget;

        public RenewalRequiredPanel(@NotNull ActivationHost host) {
            super(new GridBagLayout());

            if (host == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            FormBuilder content = new FormBuilder(1);
            {
                content.add(createTitleLabel("Renewal is required"));
                {
                    TextFlow text = new TextFlow();
                    content.add(text).topGap(gap(1.0));
                    text.append("Your license does not allow free upgrade to Acme Analyzer 2024.9");
                    {
                        text.appendLine(".");
                    }

                    final JButton buyButton = Buttons.create("Buy Renewal{B}");
                    ButtonUi.PRIMARY.set(buyButton, true);
                    buyButton
                            .addActionListener(event -> new LicenseServerChecker(activationContext).openLicenseServerUrl(renewalTarget));

                    text.append("To use Acme Analyzer 2024.9 you need to ").appendComponent(buyButton).appendLine(".");
                    {
                        TextFlow links = text.paragraph();
                        links.append("You can also ").appendComponent(createAlternativesLink(host)).appendLine(".");
                    }
                }

            }
            content.addFiller();
            content.installInto(this);
        }

    }


    @NotNull
    private final CardPanel cardPanel = new CardPanel();


    /**
     * Keys of the cards in cardPanel, one per outcome that handleResult can pick; GENERAL takes
     * every exception type not matched by an earlier branch.
     */
    public static enum ActivationState {
        CANNOT_CONNECT,
        EVALUATION_EXPIRED,
        NO_FREE_UPGRADE,
        PAYMENT_OVERDUE,
        SUBSCRIPTION_EXPIRED,
        GENERAL,
    }

    @NotNull
    public ActivationState getState() {
        // The selected key is cast back to ActivationState, which holds because the constructor
        // registers every card under one of these keys. A null key is treated as a broken
        // invariant: Checks.fail() is called and, should it return, an IllegalStateException
        // follows.
        final ActivationState state = (ActivationState) cardPanel.getSelectedKey();
        if (state == null) {
            Checks.fail();
        }

        if (state == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return state;
    }


    /**
     * Static, since it needs nothing from the enclosing step except the host for the alternatives
     * link; its buy button opens the /purchase/ page, resolved through SiteUrls, in the browser.
     */
    private static final class EvaluationEndedPanel extends JPanel {

        public EvaluationEndedPanel(@NotNull ActivationHost host) {
            super(new GridBagLayout());

            if (host == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            FormBuilder content = new FormBuilder(1);
            {
                content.add(createTitleLabel("Evaluation period has ended"));

                TextFlow text = new TextFlow();
                content.add(text).topGap(gap(1.0));
                JButton button = Buttons.create("Buy a License{B}");
                ButtonUi.PRIMARY.set(button, true);
                button.addActionListener(event -> WebLauncher.browse(SiteUrls.resolveUrl("/purchase/")));

                text.appendLine("Thank you for using Acme Analyzer. We hope we were able").appendLine("to meet your expectations.");
                TextFlow paragraph = text.paragraph();
                paragraph.appendLine("If you find a value in our software and want to continue using it,").append("you need to ").appendComponent(button)
                        .appendLine(".");

                {
                    TextFlow links = text.paragraph();
                    links.append("You can also ").appendComponent(createAlternativesLink(host)).appendLine(".");
                }
            }
            content.addFiller();
            content.installInto(this);
        }
    }


    /**
     * Same layout and purchase button as EvaluationEndedPanel; only the title and the sentence
     * about renewing the subscription differ.
     */
    private static final class SubscriptionExpiredPanel extends JPanel {

        public SubscriptionExpiredPanel(@NotNull ActivationHost host) {
            super(new GridBagLayout());

            if (host == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            FormBuilder content = new FormBuilder(1);
            {
                content.add(createTitleLabel("Your subscription has expired"));

                TextFlow text = new TextFlow();
                content.add(text).topGap(gap(1.0));

                JButton button = Buttons.create("Buy a License{B}");
                ButtonUi.PRIMARY.set(button, true);
                button.addActionListener(event -> WebLauncher.browse(SiteUrls.resolveUrl("/purchase/")));

                text.appendLine("Thank you for using Acme Analyzer. We hope we were able").appendLine("to meet your expectations.");
                TextFlow paragraph = text.paragraph();
                paragraph.appendLine("If you find a value in our software and want to continue using it,")
                    .append("you need to renew your subscription or ").appendComponent(button).appendLine(".");

                {
                    TextFlow links = text.paragraph();
                    links.append("You can also ").appendComponent(createAlternativesLink(host)).appendLine(".");
                }
            }
            content.addFiller();
            content.installInto(this);
        }
    }


    /**
     * Has no purchase button: the card only shows a sales contact as a value label, plus the
     * alternatives link.
     */
    private static final class PaymentOverduePanel extends JPanel {

        public PaymentOverduePanel(@NotNull ActivationHost host) {
            super(new GridBagLayout());

            if (host == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            FormBuilder content = new FormBuilder(1);
            {
                content.add(createTitleLabel("Payment overdue"));

                TextFlow text = new TextFlow();
                content.add(text).topGap(gap(1.0));

                text.appendLine("Your temporary license has expired due to an overdue payment.").append("Please contact ")
                    .appendComponent(createValueLabel("sales@acme.example")).appendLine(" to resolve this issue.");

                {
                    TextFlow links = text.paragraph();
                    links.append("You can also ").appendComponent(createAlternativesLink(host)).appendLine(".");
                }
            }
            content.addFiller();
            content.installInto(this);
        }
    }


    /**
     * Wizard host shared with every card; used for navigation, the action buttons, error text and
     * progress.
     */
    @NotNull
    private final ActivationHost host;


    @NotNull
    private final com.alvero.config.Settings settings;

    /**
     * Handed to LicenseServerChecker when the Buy Renewal button is clicked.
     */
    @NotNull
    private final LicenseStore activationContext;


    /**
     * host, settings and activationContext are assigned before the panels that take host are
     * built. Every card is registered under its ActivationState here, so each key that
     * handleResult selects has a card.
     */
    public ActivationPanel(@NotNull ActivationHost host,
                           @NotNull com.alvero.config.Settings settings,
                           @NotNull LicenseStore activationContext) {
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (settings == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (activationContext == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        this.host = host;
        this.settings = settings;
        this.activationContext = activationContext;

        activationFailedPanel = new ActivationFailedPanel(host);
        renewalPanel = new RenewalRequiredPanel(host);

        cardPanel.addCard(ActivationState.CANNOT_CONNECT, connectionPanel);
        cardPanel.addCard(ActivationState.EVALUATION_EXPIRED, new EvaluationEndedPanel(host));
        cardPanel.addCard(ActivationState.NO_FREE_UPGRADE, renewalPanel);
        cardPanel.addCard(ActivationState.PAYMENT_OVERDUE, new PaymentOverduePanel(host));
        cardPanel.addCard(ActivationState.SUBSCRIPTION_EXPIRED, new SubscriptionExpiredPanel(host));
        cardPanel.addCard(ActivationState.GENERAL, activationFailedPanel);
    }


    @Override
    @NotNull
    public final JComponent getComponent() {
        return cardPanel;
    }

    /**
     * Shared by CheckLicenseAction and the invalid-address link.
     */
    private void returnToMain() {
        host.slideToStep(host.getLicenseStep(), CardPanel.Transition.SLIDE_TO_RIGHT);
    }

    @Override
    public boolean canProceed(@NotNull ActivationResult result, @NotNull WizardStep<ActivationResult> step) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (step == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Returns false for every result and every target step.
        return false;
    }

    @Nullable
    @Override
    public String getHelpText(@NotNull ActivationResult result, @NotNull Wizard.Direction direction) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (direction == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // No help text for any result or direction.
        return null;
    }

    /**
     * Dispatches on the runtime type of result.error. The first matching instanceof branch decides
     * the card and the action buttons, so a type that matches several branches gets the earliest
     * one. Only the connection case offers Check License and Retry, and only the GENERAL case
     * offers Previous. All other outcomes offer just Close. Always returns false.
     */
    @Override
    public boolean handleResult(@NotNull ActivationResult result) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        final LicenseException exception = result.error;
        // A result without an error breaks this method's precondition and is reported through
        // Checks.fail().
        if (exception == null) {
            Checks.fail();
        }

        if (exception instanceof ConnectionException) {
            // The address labels are filled before the card is selected, so the card shows this
            // result's server URL.
            connectionPanel.setServerAddress(result.getServerUrl());
            host.setActions(new CheckLicenseAction(), new RetryAction(), host.getCloseAction());
            cardPanel.showCard(ActivationState.CANNOT_CONNECT);

        } else if (exception instanceof com.alvero.license.LicenseInfoPage) {
            host.setActions(host.getCloseAction());
            cardPanel.showCard(ActivationState.EVALUATION_EXPIRED);

        } else if (exception instanceof SupportEndedException) {
            // Stored before the card is shown, so the Buy Renewal button targets this exception's
            // license.
            renewalPanel.renewalTarget = ((SupportEndedException) exception).license;
            host.setActions(host.getCloseAction());
            cardPanel.showCard(ActivationState.NO_FREE_UPGRADE);

        } else if (exception instanceof PaymentOverdueException) {
            host.setActions(host.getCloseAction());
            cardPanel.showCard(ActivationState.PAYMENT_OVERDUE);

        } else if (exception instanceof DerivedLicense) {
            host.setActions(host.getCloseAction());
            cardPanel.showCard(ActivationState.SUBSCRIPTION_EXPIRED);

        } else {
            // Only this fallback card shows the exception's own message; the other cards use fixed
            // text.
            activationFailedPanel.detailsField.setText(exception.getMessage());
            host.setActions(host.getPreviousAction(), host.getCloseAction());
            cardPanel.showCard(ActivationState.GENERAL);
        }

        return false;
    }

    @NotNull
    private static JLabel createTitleLabel(@NotNull String title) {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Adds the theme's title foreground on top of Labels.createTitle; every card of this step
        // builds its heading through this helper.
        final JLabel label = Labels.createTitle(title);
        label.setForeground(Theme.TITLE_FOREGROUND);
        if (label == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return label;
    }
}

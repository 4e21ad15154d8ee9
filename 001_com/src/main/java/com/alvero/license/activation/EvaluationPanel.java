/*
 * Provides the wizard step that guides a user toward an evaluation license. Its single panel
 * offers three actions: a button that opens the evaluation form in the browser, a link that copies
 * an evaluation URL to the clipboard for use on another computer, and a button that goes to the
 * license step to enter the received key. All navigation and clipboard work goes through the
 * shared ActivationHost. The step accepts a move only toward an ActivationStep, and when it
 * handles a result it shows the Previous and Close actions.
 */
package com.alvero.license.activation;

import static com.alvero.license.activation.ActivationWidgets.createValueLabel;
import static com.alvero.ui.Spacing.gap;

import com.alvero.ui.Anchor;
import com.alvero.ui.WebLauncher;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LinkButton;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextFlow;
import com.alvero.ui.Buttons;
import com.alvero.ui.Labels;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.laf.metal.ButtonUi;
import com.alvero.license.LicenseStore;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EvaluationPanel implements WizardStep<ActivationResult> {

    /**
     * Inner class, so its handlers can use the enclosing host. The constructor assigns host before
     * building this panel, and the handlers read host only on click.
     */
    private final class ObtainEvaluationPanel extends JPanel {

        public ObtainEvaluationPanel(@NotNull IconSet iconSet) {
            super(new GridBagLayout());

            if (iconSet == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            FormBuilder content = new FormBuilder(1);
            {
                content.add(Labels.createTitle("Obtain evaluation license"));

                content.add(Labels.createSection("Step #1: Fill evaluation form")).topGap(gap(1.5));

                {
                    TextFlow text = new TextFlow();
                    content.add(text).topGap(gap(1.0));

                    {
                        JButton button = Buttons.create("Fill Evaluation Form{F}");
                        ButtonUi.PRIMARY.set(button, true);
                        // The browser receives getEvaluationUrl(false), while the clipboard link
                        // below uses getEvaluationUrl(true), so the two paths ask LicenseStore for
                        // different URLs.
                        button.addActionListener(anActionEvent -> WebLauncher.browse(LicenseStore.getEvaluationUrl(false).toString()));
                        text.appendComponent(button).appendLine(" You will be redirected to Acme website to complete")
                            .append("a simple registration form. The evaluation license key will be sent to you by email.");
                    }
                }

                {
                    // Two columns: a north-anchored hint icon on the left and the off-line
                    // instructions on the right.
                    FormBuilder twoColumnsInset = new FormBuilder(2);
                    {
                        JLabel iconLabel = new JLabel(iconSet.hintIcon);
                        iconLabel.setText(" ");
                        twoColumnsInset.add(iconLabel).leftGap(gap(1.0)).rightGap(gap(0.5)).anchor(Anchor.NORTH);

                        {
                            LinkButton button;
                            {
                                button = new LinkButton("copy specially crafted evaluation URL");
                                button.onClick(
                                        anActionEvent -> {
                                            // The URL is fetched again on each click and handed to
                                            // the host as a Url object rather than a string.
                                            final com.alvero.util2.net.Url page = LicenseStore.getEvaluationUrl(true);
                                            host.copyToClipboard(page);
                                        });
                            }
                            TextFlow text = new TextFlow();
                            twoColumnsInset.add(text);
                            text.appendLine("If your computer is not connected to the Internet or is behind the firewall")
                                .append("or proxy that blocks access to ").appendComponentSpaced(createValueLabel("www.acme.example"))
                                .append("please ").appendComponent(button).appendLine(" to the clipboard.");
                            {
                                TextFlow links = text.paragraph();
                                links.appendLine("You will need to open the copied URL on any computer connected to the Internet,")
                                    .appendLine("complete the registration, and transfer the obtained key back to this computer.");
                            }
                        }
                    }
                    content.add(twoColumnsInset.build()).topGap(gap(1.5));
                }

                content.add(Labels.createSection("Step #2: Enter evaluation key")).topGap(gap(2.5));
                {
                    JButton button = Buttons.create("Continue the Activation{C}");
                    // Goes straight to the host's license step through showStep.
                    button.addActionListener(anActionEvent -> host.showStep(host.getLicenseStep()));
                    TextFlow text = new TextFlow();
                    content.add(text).topGap(gap(1.0));
                    text.appendComponent(button).appendLine(" once the key is received.");
                }
            }
            content.addFiller();
            content.installInto(this);
        }
    }


    @NotNull
    private final ObtainEvaluationPanel panel;

    @NotNull
    private final ActivationHost host;


    /**
     * iconSet is only used while building the panel and is not kept in a field.
     */
    public EvaluationPanel(@NotNull ActivationHost host, @NotNull IconSet iconSet) {
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (iconSet == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.host = host;
        panel = new ObtainEvaluationPanel(iconSet);
    }

    @Override
    @NotNull
    public final JComponent getComponent() {
        return panel;
    }

    @Override
    public boolean canProceed(@NotNull ActivationResult result, @NotNull WizardStep<ActivationResult> step) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (step == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // True only when the target step is an ActivationStep; any other target step is refused.
        return step instanceof ActivationStep;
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

        return null;
    }

    @Override
    public boolean handleResult(@NotNull ActivationResult result) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Each time a result reaches this step, the host's buttons become Previous and Close. The
        // result itself is not read, and false is always returned.
        host.setActions(host.getPreviousAction(), host.getCloseAction());

        return false;
    }
}
